/*
 * A view of one node inside a shared graph. Children are found from the node's successors in that
 * graph, and each is wrapped in a new TreeNode over the same graph.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.utils.collections.graph.Graph;
import de.cybenix.utils.graph.Graphs;
import de.cybenix.utils.graph.Vertex;

import java.util.Collection;
import java.util.stream.Collectors;

public class TreeNode implements TreeNodeParent {
	final Graph<Node, Void> graph;
	Node node;

	/**
	 * Starts with an empty object graph and a null node, so getChildren fails until the node is
	 * set and present in the graph.
	 */
	TreeNode() {
		this(Graphs.createObjectGraph(), null);
	}

	public TreeNode(Graph<Node, Void> graph,
			Node node) {
		this.graph = graph;
		this.node = node;
	}

	@Override
	public Node getNode() {
		return node;
	}

	@Override
	public Collection<TreeNodeParent> getChildren() {
		// Throws a RuntimeException when the node has no vertex in the graph, and builds a new
		// list of wrappers on every call.
		return graph.successors(graph.vertexOf(node).orElseThrow(RuntimeException::new))
				.map(Vertex::getContent)
				.map(child -> new TreeNode(graph, child))
				.collect(Collectors.toList());
	}
}
