package tortatia.chasestepper.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tortatia.chasestepper.util.Utils;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Rule;

/**
 * The atoms that each rule has produced on one branch of a chase.
 *
 */
public class AncestorSet {
    private final Map<Rule, List<Atom>> ancestors = new HashMap<>();

    public AncestorSet() {
    }

    /**
     * @param original Set to copy; the copy can be added to without changing it
     */
    public AncestorSet(AncestorSet original) {
        original.ancestors.forEach((rule, atoms) -> ancestors.put(rule, new ArrayList<>(atoms)));
    }

    /**
     * @param rule Rule that produced the atom
     * @param atom Atom to record
     */
    public void insertAncestor(Rule rule, Atom atom) {
        ancestors.computeIfAbsent(rule, key -> new ArrayList<>()).add(atom);
    }

    /**
     * @param atom Atom to test
     * @param rule Rule that produced it
     * @return Whether an atom recorded under the same rule is isomorphic to it
     */
    public boolean equivalent(Atom atom, Rule rule) {
        return ancestors.getOrDefault(rule, List.of()).stream().anyMatch(ancestor -> Utils.isIsomorphic(ancestor, atom));
    }
}
