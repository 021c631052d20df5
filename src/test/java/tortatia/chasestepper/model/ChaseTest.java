/*
 * Unit tests for matching one atom onto another, for inventing nulls across several head atoms,
 * and for chasing one tree with a recursive rule and grafting a copy onto its frontier.
 */
package tortatia.chasestepper.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import tortatia.chasestepper.util.Factory;
import tortatia.chasestepper.util.Utils;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Constant;
import uk.ac.ox.cs.chaseBench.model.Rule;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

class ChaseTest {
    private static final Variable X = Variable.create("x");
    private static final Variable Y = Variable.create("y");
    private static final Variable Z = Variable.create("z");

    private static Atom atom(String predicate, Term... arguments) {
        return Factory.createAtom(Factory.createPredicate(predicate), arguments);
    }

    @Test
    void homomorphismIsRefusedForARepeatedVariableOrAnotherConstant() {
        Constant a = Constant.create("a");
        Constant b = Constant.create("b");
        // x would have to map to both a and b; computeIfAbsent returns a at the second position,
        // which is not b, so find gives null.
        assertNull(Homomorphism.find(atom("R", X, X), atom("R", a, b)));
        // The constant a in second place differs from b, so the term != image check refuses.
        assertNull(Homomorphism.find(atom("R", X, a), atom("R", a, b)));
        // x maps to b and the constant a meets itself, so a homomorphism exists.
        assertNotNull(Homomorphism.find(atom("R", X, a), atom("R", b, a)));
    }

    @Test
    void anExistentialVariableGetsOneNullAcrossHeadAtoms() {
        Constant a = Constant.create("a");
        Homomorphism homomorphism = Homomorphism.find(atom("P", X), atom("P", a));
        // z has no image, so it gets N0_5 and the counter moves from 5 to 6.
        Application first = homomorphism.apply(atom("Q", X, Z), 0, 5);
        // z now has an image, so N0_5 is reused and the counter stays at 6.
        Application second = homomorphism.apply(atom("S", Z), 0, first.getNullCount());
        assertEquals(atom("Q", a, Variable.create("N0_5")), first.getAtom());
        assertEquals(atom("S", Variable.create("N0_5")), second.getAtom());
        assertEquals(6, second.getNullCount());
    }

    @Test
    void recursiveChaseEndsWithAFrontierLeaf() {
        Rule rule = Factory.createRule(new Atom[] {atom("R", Y, Z)}, new Atom[] {atom("R", X, Y)});
        // The root is frozen: ?x and ?y are constants, so the rule's variables match them rather
        // than being equated with them.
        Tree tree = new Tree(0, Utils.freeze(atom("R", X, Y)));
        tree.chase(List.of(rule));
        Variable n0 = Variable.create("N0_0");
        Variable n1 = Variable.create("N0_1");
        Variable n2 = Variable.create("N0_2");
        // The chase is expected to add three atoms and stop, leaving R(N0_1,N0_2) as the one
        // frontier.
        assertEquals(List.of(atom("R", n1, n2)), tree.getFrontiers(0));
        assertEquals("R(?x,?y) -> R(?y,?N0_0), R(?N0_0,?N0_1), R(?N0_1,?N0_2) .", tree.toRule().toString());
        Atom frontier = atom("R", n1, n2);
        // The appended tree is expected to have two frontiers while the original keeps its single
        // one, so append must leave its receiver unchanged.
        Tree appended = tree.append(Tree.reinitialize(tree, frontier, 0, tree.getNullCount()), frontier, 0);
        assertEquals(2, appended.getFrontiers(0).size());
        assertEquals(List.of(frontier), tree.getFrontiers(0));
    }
}
