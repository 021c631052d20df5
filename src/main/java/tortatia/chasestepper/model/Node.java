package tortatia.chasestepper.model;

import java.util.ArrayList;
import java.util.List;

import tortatia.chasestepper.util.Utils;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Rule;

/**
 * A node of a chase tree: an atom, the rule that produced it (null at a root), whether it is a
 * frontier and its children in insertion order.
 *
 */
public class Node {
    private Atom atom;
    private final Rule rule;
    private final boolean isFrontier;
    private final List<Node> children = new ArrayList<>();

    public Node(Atom atom, Rule rule, boolean isFrontier) {
        this.atom = atom;
        this.rule = rule;
        this.isFrontier = isFrontier;
    }

    /**
     * @param original Node whose whole subtree is copied, child nodes included
     */
    public Node(Node original) {
        this(original.atom, original.rule, original.isFrontier);
        for (Node child : original.children) {
            children.add(new Node(child));
        }
    }

    public Atom getAtom() {
        return atom;
    }

    public Rule getRule() {
        return rule;
    }

    public boolean isFrontier() {
        return isFrontier;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void addChild(Atom atom, Rule rule, boolean isFrontier) {
        children.add(new Node(atom, rule, isFrontier));
    }

    public void addChildrenNodes(List<Node> nodes) {
        children.addAll(nodes);
    }

    /**
     * Turns the frozen constants of the atom back into variables.
     */
    public void solidify() {
        atom = Utils.unfreeze(atom);
    }

    /**
     * @return A GraphViz digraph of this node and its descendants, frontiers drawn as boxes
     */
    public String toGraphViz() {
        StringBuilder graph = new StringBuilder("digraph {\n");
        addGraphViz(graph, 0);
        return graph.append("}\n").toString();
    }

    private int addGraphViz(StringBuilder graph, int id) {
        graph.append("    n").append(id).append(" [label=\"").append(atom.toString().replace("\"", "\\\""))
                .append(isFrontier ? "\", shape=box];\n" : "\"];\n");
        int next = id + 1;
        for (Node child : children) {
            graph.append("    n").append(id).append(" -> n").append(next).append(";\n");
            next = child.addGraphViz(graph, next);
        }
        return next;
    }
}
