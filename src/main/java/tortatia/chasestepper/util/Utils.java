package tortatia.chasestepper.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Constant;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

/**
 * Tests and conversions on atoms used by the chase.
 *
 */
public final class Utils {
    /**
     * A frozen constant's name is its variable's name behind this prefix; the parser reads every
     * argument that starts with it as a variable, so no parsed constant can have such a name.
     */
    private static final String FROZEN_PREFIX = "?";

    private Utils() {
    }

    /**
     * Two atoms are isomorphic when they have the same predicate and arity and a one-to-one
     * renaming of the first one's variables onto the second one's variables turns the first into
     * the second; every other term must be the same on both sides.
     *
     * @param a First atom
     * @param b Second atom
     * @return Whether the atoms are isomorphic
     */
    public static boolean isIsomorphic(Atom a, Atom b) {
        if (!a.getPredicate().getName().equals(b.getPredicate().getName())
                || a.getNumberOfArguments() != b.getNumberOfArguments()) {
            return false;
        }
        Map<Term, Term> forward = new HashMap<>();
        Map<Term, Term> backward = new HashMap<>();
        for (int i = 0; i < a.getNumberOfArguments(); i++) {
            Term from = a.getArgument(i);
            Term to = b.getArgument(i);
            if (from instanceof Variable && to instanceof Variable) {
                if (forward.computeIfAbsent(from, key -> to) != to || backward.computeIfAbsent(to, key -> from) != from) {
                    return false;
                }
            } else if (from != to) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param atom Atom to freeze
     * @return The atom with every variable turned into a frozen constant that remembers its name
     */
    public static Atom freeze(Atom atom) {
        return map(atom, term -> term instanceof Variable ? Constant.create(FROZEN_PREFIX + term.getName()) : term);
    }

    /**
     * @param atom Atom to unfreeze
     * @return The atom with every frozen constant turned back into its variable
     */
    public static Atom unfreeze(Atom atom) {
        return map(atom, term -> term instanceof Constant && term.getName().startsWith(FROZEN_PREFIX)
                ? Variable.create(term.getName().substring(FROZEN_PREFIX.length())) : term);
    }

    private static Atom map(Atom atom, UnaryOperator<Term> function) {
        Term[] arguments = atom.getArguments();
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = function.apply(arguments[i]);
        }
        return Factory.createAtom(atom.getPredicate(), arguments);
    }
}
