/*
 * Collects nodes and turns them into a tree. Each node-type element is hung below its first
 * forward target when that target is among the collected elements, and any other element becomes
 * the root. Only one element may become the root; a second raises an exception.
 */
package de.cybenix.semspect.server.core.model.graph;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder {

    private final List<Node2> elements = new ArrayList<>();
    private Node2 root;

    public TreeBuilder addElement(Node2 e) {
        this.elements.add(e);
        return this;
    }

    private void setRoot(Node2 e) {
        if (this.root != null) {
            throw new RuntimeException("Implementation error");
        }

        this.root = e;
    }

    public TreeNodeImpl build() {
        // Clearing the root lets build run again on the same elements, since setRoot refuses a
        // second root.
        this.root = null; // null root so we can rebuild if necessary
        TreeNodeImpl tree = new TreeNodeImpl();

        // add all nodes
        this.elements.forEach(tree.graph::addVertex);

        // connect them through filter nodes
        for (final Node2 e : elements) {
            if (!e.isNodeType()) {
                setRoot(e);
                continue;
            }
            var node = e.castTo(FilteredNode.class);
            if (node.getFirstForwardTarget().isEmpty() || !elements.contains(node.getFirstForwardTarget().get())) {
                setRoot(node);
            } else {
                tree.graph.addEdge(node.getFirstForwardTarget().get(), node);
            }
        }
        tree.root = root;
        return tree;
    }
}
