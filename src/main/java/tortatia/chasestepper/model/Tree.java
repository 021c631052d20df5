/*
 * Builds a chase tree from one root atom and records, per block level, the frontier atoms where
 * chasing stopped. chase expands the root depth-first through chaseStep, which matches each rule's
 * first body atom against the current atom, adds the mapped head atoms as child nodes and recurses
 * until an atom is equivalent to one of its ancestors. reinitialize copies an existing tree onto a
 * new root through a homomorphism, and append grafts such a copy under a frontier node of a copy
 * of this tree. toRule flattens a tree into a rule whose head holds every descendant atom.
 */
package tortatia.chasestepper.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tortatia.chasestepper.util.Factory;
import tortatia.chasestepper.util.Utils;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Rule;

/**
 * A chase tree rooted at a single atom, keeping the atoms it has produced and
 * its frontier atoms for each block level.
 *
 */
public class Tree {
    /**
     * Passed to Homomorphism.apply with nullCount for every atom this tree produces.
     */
    private int id;
    private Node root;
    /**
     * Atoms already in the tree; chaseStep skips any head atom found here.
     */
    private Set<Atom> producedAtoms;
    /**
     * Outer index is the block level; getFrontiers returns null for a level not yet recorded.
     */
    private List<List<Atom>> frontiers;
    /**
     * Counter threaded through each Homomorphism.apply call and replaced by the value it returns.
     */
    private int nullCount;

    public Tree(int id, Atom rootAtom) {
        this(id, rootAtom, 0);
    }

    public Tree(int id, Atom rootAtom, int nullCount) {
        this.id = id;
        root = new Node(rootAtom, null, false);
        producedAtoms = new HashSet<>();
        frontiers = new ArrayList<>();
        this.nullCount = nullCount;
        producedAtoms.add(rootAtom);
    }

    public Tree(Tree original) {
        id = original.id;
        root = new Node(original.root);
        producedAtoms = new HashSet<>();
        frontiers = new ArrayList<>();
        nullCount = original.nullCount;
        for (Atom atom : original.producedAtoms) {
            producedAtoms.add(atom);
        }
        // Each level's list is copied, so adding a frontier to the copy leaves the original as it was.
        for (List<Atom> frontierList : original.frontiers) {
            frontiers.add(new ArrayList<>(frontierList));
        }
    }

    public int getId() {
        return id;
    }

    public Node getRoot() {
        return root;
    }

    public List<Atom> getFrontiers(int blockLevel) {
        if (blockLevel >= frontiers.size()) {
            return null;
        }
        return frontiers.get(blockLevel);
    }

    public int getNullCount() {
        return nullCount;
    }

    /**
     * solidify runs only after the whole recursive chase, so it reaches every node inserted.
     */
    public void chase(List<Rule> rules) {
        AncestorSet ancestors = new AncestorSet();
        chaseStep(root.getAtom(), rules, ancestors);
        solidify();
    }

    public String serialize() {
        return root.toGraphViz();
    }

    /**
     * Works on a copy, so this tree is left unchanged. Returns null when parentAtom is not found
     * in the copy. The subtree's level-0 frontiers are moved to blockLevel, and its nullCount
     * replaces the copy's.
     */
    public Tree append(Tree subTree, Atom parentAtom, int blockLevel) {
        Tree copy = new Tree(this);
        Node parentNode = search(parentAtom, copy.getRoot());
        if (parentNode == null) {
            return null;
        }
        parentNode.addChildrenNodes(subTree.getRoot().getChildren());
        if (subTree.getFrontiers(0) != null) {
            for (Atom newFrontier : subTree.getFrontiers(0)) {
                copy.insertFrontier(newFrontier, blockLevel);
            }
        }
        copy.nullCount = subTree.nullCount;
        return copy;
    }

    /**
     * The body is a single atom rebuilt from the root's predicate name and arguments; the head
     * lists all descendants in pre-order.
     */
    public Rule toRule() {
        Atom[] body = {Factory.createAtom(Factory.createPredicate(root.getAtom().getPredicate().getName()),
                root.getAtom().getArguments())};
        List<Atom> head = new ArrayList<>();
        for (Node child : root.getChildren()) {
            addAtom(child, head);
        }
        Atom[] headArray = new Atom[head.size()];
        return Factory.createRule(head.toArray(headArray), body);
    }

    /**
     * Returns null when the base tree's root atom has no homomorphism onto atom.
     */
    public static Tree reinitialize(Tree baseTree, Atom atom, int rootId, int nullCount) {
        Homomorphism homomorphism = Homomorphism.find(baseTree.getRoot().getAtom(), atom);
        if (homomorphism == null) {
            return null;
        }
        Tree tree = new Tree(rootId, atom, nullCount);
        tree.remap(baseTree.getRoot(), homomorphism, tree.getRoot().getAtom(), rootId);
        tree.solidify();
        return tree;
    }

    private void chaseStep(Atom atom, List<Rule> rules, AncestorSet ancestors) {
        // Copied once per call, so atoms recorded for earlier rules here are seen by later
        // recursive calls, while the caller's set is untouched.
        AncestorSet ancestorsCopy = new AncestorSet(ancestors);
        for (Rule rule : rules) {
            Homomorphism homomorphism = Homomorphism.find(rule.getBodyAtom(0), atom);
            if (homomorphism == null) {
                continue;
            }
            List<Atom> newAtoms = new ArrayList<>();
            for (Atom headAtom : rule.getHeadAtoms()) {
                Application application = homomorphism.apply(headAtom, id, nullCount);
                Atom newAtom = application.getAtom();
                nullCount = application.getNullCount();
                if (!producedAtoms.contains(newAtom)) {
                    newAtoms.add(newAtom);
                }
            }
            // An atom equivalent to an ancestor under the same rule becomes a frontier leaf and is
            // not chased further, which ends the recursion.
            for (Atom newAtom : newAtoms) {
                if (ancestors.equivalent(newAtom, rule)) {
                    insert(newAtom, atom, rule, true);
                    continue;
                }
                insert(newAtom, atom, rule, false);
                ancestorsCopy.insertAncestor(rule, newAtom);
                chaseStep(newAtom, rules, ancestorsCopy);
            }
        }
    }

    private boolean insert(Atom atom, Atom parentAtom, Rule rule, boolean isFrontier) {
        return insert(atom, parentAtom, rule, isFrontier, 0);
    }

    private boolean insert(Atom atom, Atom parentAtom, Rule rule, boolean isFrontier, int blockLevel) {
        if (isFrontier) {
            insertFrontier(atom, blockLevel);
        }
        // search matches by reference, so parentAtom must be the instance already stored in the
        // tree.
        Node parentNode = search(parentAtom);
        if (parentNode == null) {
            return false;
        }
        parentNode.addChild(atom, rule, isFrontier);
        producedAtoms.add(atom);
        return true;
    }

    private void insertFrontier(Atom atom, int blockLevel) {
        // A level is only created when it is the next one, so levels must be filled in order; a
        // gap throws IndexOutOfBoundsException.
        if (blockLevel == frontiers.size()) {
            frontiers.add(new ArrayList<>());
        }
        frontiers.get(blockLevel).add(Utils.unfreeze(atom));
    }

    private Node search(Atom atom) {
        return search(atom, root);
    }

    private Node search(Atom atom, Node node) {
        if (node.getAtom() == atom) {
            return node;
        }
        for (Node child : node.getChildren()) {
            Node found = search(atom, child);
            if (found == null) {
                continue;
            }
            return found;
        }
        return null;
    }

    /**
     * Walks the old tree in pre-order, inserting each mapped child under the mapped parent and
     * keeping the child's rule and frontier flag.
     */
    private void remap(Node oldNode, Homomorphism homomorphism, Atom parentAtom, int rootId) {
        for (Node child : oldNode.getChildren()) {
            Application application = homomorphism.apply(child.getAtom(), id, nullCount);
            Atom newAtom = application.getAtom();
            insert(newAtom, parentAtom, child.getRule(), child.isFrontier());
            nullCount = application.getNullCount();
            remap(child, homomorphism, newAtom, rootId);
        }
    }

    private void solidify() {
        solidify(root);
    }

    private void solidify(Node node) {
        node.solidify();
        for (Node child : node.getChildren()) {
            solidify(child);
        }
    }

    private void addAtom(Node node, List<Atom> head) {
        head.add(node.getAtom());
        for (Node child : node.getChildren()) {
            addAtom(child, head);
        }
    }
}
