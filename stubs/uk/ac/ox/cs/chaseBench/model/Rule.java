/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A rule {@code body atoms -> head atoms .}; two rules are equal when their head and body
 * atoms are, in order.
 */
public final class Rule {
    private final Atom[] head;
    private final Atom[] body;

    private Rule(Atom[] head, Atom[] body) {
        this.head = head;
        this.body = body;
    }

    /**
     * @param head Head atoms, in order
     * @param body Body atoms, in order
     * @return A rule with those atoms
     */
    public static Rule create(Atom[] head, Atom[] body) {
        return new Rule(head.clone(), body.clone());
    }

    /**
     * @return A copy of the head atoms
     */
    public Atom[] getHeadAtoms() {
        return head.clone();
    }

    /**
     * @return A copy of the body atoms
     */
    public Atom[] getBodyAtoms() {
        return body.clone();
    }

    public Atom getBodyAtom(int index) {
        return body[index];
    }

    public int getNumberOfBodyAtoms() {
        return body.length;
    }

    /**
     * @param substitution Image of each variable to replace
     * @return A new rule with every variable that the map holds replaced, in body and head
     */
    public Rule applySubstitution(Map<Variable, Term> substitution) {
        return new Rule(apply(head, substitution), apply(body, substitution));
    }

    private static Atom[] apply(Atom[] atoms, Map<Variable, Term> substitution) {
        return Arrays.stream(atoms).map(atom -> atom.applySubstitution(substitution)).toArray(Atom[]::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Rule rule && Arrays.equals(head, rule.head) && Arrays.equals(body, rule.body);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(head) + Arrays.hashCode(body);
    }

    @Override
    public String toString() {
        return join(body) + " -> " + join(head) + " .";
    }

    private static String join(Atom[] atoms) {
        return Arrays.stream(atoms).map(Atom::toString).collect(Collectors.joining(", "));
    }
}
