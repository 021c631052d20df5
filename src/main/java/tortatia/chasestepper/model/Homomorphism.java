package tortatia.chasestepper.model;

import java.util.HashMap;
import java.util.Map;

import tortatia.chasestepper.util.Factory;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

/**
 * A mapping of variables onto terms, found from one atom onto another and extended with a fresh
 * null for each variable that it is applied to and does not yet map.
 *
 */
public class Homomorphism {
    private final Map<Variable, Term> images = new HashMap<>();

    private Homomorphism() {
    }

    /**
     * @param from Atom whose variables are mapped
     * @param to Atom they are mapped onto
     * @return The homomorphism that turns from into to, or null if there is none
     */
    public static Homomorphism find(Atom from, Atom to) {
        if (!from.getPredicate().getName().equals(to.getPredicate().getName())
                || from.getNumberOfArguments() != to.getNumberOfArguments()) {
            return null;
        }
        Homomorphism homomorphism = new Homomorphism();
        for (int i = 0; i < from.getNumberOfArguments(); i++) {
            Term term = from.getArgument(i);
            Term image = to.getArgument(i);
            if (term instanceof Variable variable) {
                if (homomorphism.images.computeIfAbsent(variable, key -> image) != image) {
                    return null;
                }
            } else if (term != image) {
                return null;
            }
        }
        return homomorphism;
    }

    /**
     * Replaces each variable of the atom by its image. A variable with no image gets a fresh null
     * named from the tree id and the counter, e.g. N0_3, which is kept as its image from then on.
     *
     * @param atom Atom to map
     * @param treeId Id of the tree the nulls belong to
     * @param nullCount Counter to name the next fresh null
     * @return The mapped atom and the counter after it
     */
    public Application apply(Atom atom, int treeId, int nullCount) {
        Term[] arguments = atom.getArguments();
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] instanceof Variable variable) {
                if (!images.containsKey(variable)) {
                    images.put(variable, Variable.create("N" + treeId + "_" + nullCount));
                    nullCount++;
                }
                arguments[i] = images.get(variable);
            }
        }
        return new Application(Factory.createAtom(atom.getPredicate(), arguments), nullCount);
    }
}
