package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Graph<C, CE, V extends Node2<C>, E extends Edge<CE, V>> {

	/**
	 * Convenience method for inserting an edge not having content
	 */
	default E addEdge(C from, C to) {
		// Passes null as the edge content.
		return addEdge(null, from, to);
	}

	E addEdge(CE content, C from, C to);

	V addVertex(C content);

	Optional<V> findVertex(C content);

	Set<E> getEdges();

	Set<V> getVertices();

	/**
	 * GraphImpl throws VertexNotFoundException when the vertex is not in the graph.
	 */
	Stream<V> successors(V vertex);

	default Set<V> successorSet(V vertex) {
		return successors(vertex).collect(Collectors.toSet());
	}

	/**
	 * Looks the vertex up through the factory by content, so the same missing-vertex rule applies.
	 */
	Stream<C> successorContents(C content);

	default Set<C> successorContentSet(C content) {
		return successorContents(content).collect(Collectors.toSet());
	}

	Stream<V> predecessors(V vertex);

	default Set<V> predecessorSet(V vertex) {
		return predecessors(vertex).collect(Collectors.toSet());
	}

	Stream<C> predecessorContents(C content);

	default Set<C> predecessorContentSet(C content) {
		return predecessorContents(content).collect(Collectors.toSet());
	}

	/**
	 * Removes the edge between the corresponding nodes from the graph.
	 * In case the edge does not exist in the graph an EdgeNotFoundException will be thrown.
	 */
	void removeEdge(C from, C to);

	/**
	 * Removes the edge between the corresponding nodes from the graph.
	 * In case the edge does not exist in the graph an EdgeNotFoundException will be thrown.
	 */
	void removeEdge(V from, V to);

	/**
	 * Removes the edge from the graph.
	 * In case the edge does not exist in the graph an EdgeNotFoundException will be thrown.
	 */
	void removeEdge(E edge);

}
