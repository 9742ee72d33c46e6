/*
 * Views a graph from one node: getNode returns that node, and getChildren wraps each successor in
 * a new view over the same shared graph, so every subtree reads the edges TreeBuilder added.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.utils.common.graph.Graph;
import de.cybenix.utils.common.graph.Graphs;
import de.cybenix.utils.common.graph.Vertex;

import java.util.Collection;
import java.util.stream.Collectors;

// simple tree structure built on top of a simple graph
public class TreeNodeImpl implements TreeNode2 {

    final Graph<Node2, Void> graph;
    Node2 root;

    TreeNodeImpl() {
        this(Graphs.newGraph(), null);
    }

    public TreeNodeImpl(Graph<Node2, Void> graph, Node2 root) {
        this.graph = graph;
        this.root = root;
    }

    @Override
    public Node2 getNode() {
        return this.root;
    }

    @Override
    public Collection<TreeNode2> getChildren() {
        // Throws RuntimeException when the root is not a vertex of the graph.
        final var currentNode = graph.findVertex(root).orElseThrow(RuntimeException::new);
        return graph.getSuccessors(currentNode).map(Vertex::getContent).map(e -> new TreeNodeImpl(graph, e)).collect(Collectors.toList());
    }
}
