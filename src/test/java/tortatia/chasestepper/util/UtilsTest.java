/*
 * Checks that isIsomorphic accepts only a one-to-one renaming of variables onto variables, with
 * the same predicate.
 */
package tortatia.chasestepper.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Constant;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

class UtilsTest {
    private static Atom atom(String predicate, Term... arguments) {
        return Factory.createAtom(Factory.createPredicate(predicate), arguments);
    }

    @Test
    void isomorphismIsAOneToOneRenamingOfVariablesOnly() {
        Variable x = Variable.create("x");
        Variable y = Variable.create("y");
        Constant c = Constant.create("c");
        assertTrue(Utils.isIsomorphic(atom("R", x, y), atom("R", Variable.create("u"), Variable.create("v"))));
        // Forward mapping sends x to x, then x to y conflicts.
        assertFalse(Utils.isIsomorphic(atom("R", x, x), atom("R", x, y)));
        // Forward mapping is fine, but backward x already maps to x when y also wants it.
        assertFalse(Utils.isIsomorphic(atom("R", x, y), atom("R", x, x)));
        // A constant never matches a variable, since they are different instances.
        assertFalse(Utils.isIsomorphic(atom("R", c, y), atom("R", x, y)));
        // Same arguments under a different predicate name are refused at once.
        assertFalse(Utils.isIsomorphic(atom("R", x, y), atom("S", x, y)));
    }
}
