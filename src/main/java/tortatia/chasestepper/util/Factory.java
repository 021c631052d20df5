package tortatia.chasestepper.util;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Predicate;
import uk.ac.ox.cs.chaseBench.model.Rule;
import uk.ac.ox.cs.chaseBench.model.Term;

/**
 * Makes the model's predicates, atoms and rules. Predicates and atoms are interned, so the
 * same name and arguments give the same instance.
 *
 */
public final class Factory {
    private Factory() {
    }

    /**
     * @param name Name of the predicate
     * @return The predicate of that name
     */
    public static Predicate createPredicate(String name) {
        return Predicate.create(name);
    }

    /**
     * @param predicate Predicate of the atom
     * @param arguments Arguments of the atom, in order
     * @return The atom with that predicate and those arguments
     */
    public static Atom createAtom(Predicate predicate, Term[] arguments) {
        return Atom.create(predicate, arguments);
    }

    /**
     * @param head Head atoms of the rule
     * @param body Body atoms of the rule
     * @return The rule {@code body -> head}
     */
    public static Rule createRule(Atom[] head, Atom[] body) {
        return Rule.create(head, body);
    }
}
