/*
 * Implements ContentGraph by forwarding every operation to one GraphImpl built from the given
 * factory. Vertex and edge identity, lookups and removal rules are therefore those of GraphImpl
 * and that factory, and this class adds only class-checked equality and hashing.
 */
package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class ContentGraphImpl<C, CE> implements ContentGraph<C, CE> {
	private final GraphImpl<C, CE, Node2<C>, Edge<CE, Node2<C>>> graph;

	/**
	 * Package-private: only code in this package, such as Graphs.newContentGraph, can construct
	 * it.
	 */
	ContentGraphImpl(GraphFactory<C, CE, Node2<C>, Edge<CE, Node2<C>>> factory) {
		this.graph = new GraphImpl<>(factory);
	}

	@Override
	public Edge<CE, Node2<C>> addEdge(CE content, C from, C to) {
		return graph.addEdge(content, from, to);
	}

	@Override
	public Node2<C> addVertex(C content) {
		return graph.addVertex(content);
	}

	@Override
	public Optional<Node2<C>> findVertex(C content) {
		return graph.findVertex(content);
	}

	@Override
	public Set<Edge<CE, Node2<C>>> getEdges() {
		return graph.getEdges();
	}

	@Override
	public Set<Node2<C>> getVertices() {
		return graph.getVertices();
	}

	@Override
	public Stream<Node2<C>> successors(Node2<C> vertex) {
		return graph.successors(vertex);
	}

	@Override
	public Stream<C> successorContents(C content) {
		// The factory turns the content into a vertex; GraphImpl throws VertexNotFoundException if
		// that vertex was never added.
		return graph.successorContents(content);
	}

	@Override
	public Stream<Node2<C>> predecessors(Node2<C> vertex) {
		return graph.predecessors(vertex);
	}

	@Override
	public Stream<C> predecessorContents(C content) {
		return graph.predecessorContents(content);
	}

	@Override
	public void removeEdge(C from, C to) {
		// Throws EdgeNotFoundException when no edge joins the two contents; edge content is not
		// compared.
		graph.removeEdge(from, to);
	}

	@Override
	public void removeEdge(Node2<C> from, Node2<C> to) {
		graph.removeEdge(from, to);
	}

	@Override
	public void removeEdge(Edge<CE, Node2<C>> edge) {
		graph.removeEdge(edge);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		ContentGraphImpl<C, CE> that = (ContentGraphImpl<C, CE>) other;
		// Equal when the wrapped GraphImpl instances have equal edge and vertex sets.
		return graph != null ? graph.equals(that.graph) : that.graph == null;
	}

	@Override
	public int hashCode() {
		return graph != null ? graph.hashCode() : 0;
	}

	@Override
	public Set<Node2<C>> successorSet(Node2<C> vertex) {
		return graph.successorSet(vertex);
	}

	@Override
	public Set<C> successorContentSet(C content) {
		return graph.successorContentSet(content);
	}

	@Override
	public Set<Node2<C>> predecessorSet(Node2<C> vertex) {
		return graph.predecessorSet(vertex);
	}

	@Override
	public Set<C> predecessorContentSet(C content) {
		return graph.predecessorContentSet(content);
	}

	@Override
	public String toString() {
		return graph.toString();
	}
}
