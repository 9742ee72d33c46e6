package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

import de.cybenix.utils.collect.CollectionUtils;

import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Stream;

/**
 * Graph implementation although there the graph is directed, the direction of the edges always means
 * "exit edges/successors" or "enter edges/predecessor".
 * As edge for every content pair there can just be one edge. Use multidimensional edge contents for storing two values
 * on one edge.
 *
 * @param <C> type of vertex content
 * @param <CE> type of edge content
 */
public class GraphImpl<C, CE, V extends Node2<C>, E extends Edge<CE, V>> implements Graph<C, CE, V, E> {
	/**
	 * Edge equality comes from the factory's edge type. With EdgeImpl there is one edge per
	 * endpoint pair, and content is ignored.
	 */
	private final Set<E> edges;
	private final Set<V> vertices;
	private final GraphFactory<C, CE, V, E> factory;

	/**
	 * Creates a new empty graph without any edges or vertices
	 */
	GraphImpl(GraphFactory<C, CE, V, E> factory) {
		edges = CollectionUtils.newSet();
		vertices = CollectionUtils.newSet();
		this.factory = factory;
	}


	/**
	 * Adds an edge with content to the graph
	 *
	 * @param content edge content The vertices will be added to the graph
	 */
	@Override
	public E addEdge(CE content, C from, C to) {
		// Both endpoints are added first, so an edge never refers to a vertex outside the graph.
		E edge = createEdge(content, addVertex(from), addVertex(to));
		edges.add(edge);
		return edge;
	}

	@Override
	public V addVertex(C content) {
		V vertex = createVertex(content);
		vertices.add(vertex);
		return vertex;
	}

	@Override
	public Optional<V> findVertex(C content) {
		// Linear scan over all vertices.
		return vertices.stream().filter(vertex -> vertex.getContent().equals(content)).findFirst();
	}

	@Override
	public Set<E> getEdges() {
		// Returns the internal set itself, so changes through it alter the graph.
		return edges;
	}

	@Override
	public Set<V> getVertices() {
		return vertices;
	}

	@Override
	public Stream<V> successors(V vertex) {
		if (!vertices.contains(vertex)) {
			throw new VertexNotFoundException(vertex);
		}
		// Every call scans all edges, so the cost grows with the edge count.
		return edges.stream().filter(edge -> edge.getFrom().equals(vertex)).map(Edge::getTo);
	}

	@Override
	public Stream<C> successorContents(C content) {
		// Relies on the factory returning a vertex equal to the stored one for the same content;
		// otherwise this throws VertexNotFoundException.
		return successors(createVertex(content)).map(Node2::getContent);
	}

	@Override
	public Stream<V> predecessors(V vertex) {
		if (!vertices.contains(vertex)) {
			throw new VertexNotFoundException(vertex);
		}
		return edges.stream().filter(edge -> edge.getTo().equals(vertex)).map(Edge::getFrom);
	}

	@Override
	public Stream<C> predecessorContents(C content) {
		return predecessors(createVertex(content)).map(Node2::getContent);
	}

	@Override
	public void removeEdge(C from, C to) {
		// Vertices come from the factory, not the graph, so an unknown content ends in
		// EdgeNotFoundException rather than VertexNotFoundException.
		removeEdge(factory.newVertex(from), factory.newVertex(to));
	}

	@Override
	public void removeEdge(V from, V to) {
		// The probe edge has null content. It still matches because EdgeImpl equality ignores
		// content.
		removeEdge(factory.newEdge(from, to));
	}

	@Override
	public void removeEdge(E edge) {
		if (!edges.remove(edge)) {
			throw new EdgeNotFoundException(edge);
		}
	}

	private V createVertex(C content) {
		return factory.newVertex(content);
	}

	private E createEdge(CE content, V from, V to) {
		return factory.newEdge(content, from, to);
	}




	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		GraphImpl<C, CE, V, E> graph = (GraphImpl<C, CE, V, E>) other;
		if (!edges.equals(graph.edges)) {
			return false;
		}
		return vertices.equals(graph.vertices);
	}

	@Override
	public int hashCode() {
		int result = edges.hashCode();
		result = 31 * result + vertices.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", GraphImpl.class.getSimpleName() + "[", "]")
				.add("edges=" + edges)
				.add("vertices=" + vertices)
				.toString();
	}
}
