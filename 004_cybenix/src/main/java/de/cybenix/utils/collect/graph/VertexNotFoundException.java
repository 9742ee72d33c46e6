package de.cybenix.utils.collect.graph;

import de.cybenix.utils.graph.Node2;

/**
 * Runtime exception that is thrown if a user queries the neighbours of a non-present vertex
 */
public class VertexNotFoundException extends RuntimeException {

	/**
	 * Kept so that handlers can tell which vertex was missing.
	 */
	private final Node2<?> vertex;

	/**
	 * Constructs a VertexNotFoundException with a message telling the vertex that was not found
	 *
	 * @param vertex vertex node which was not present
	 */
	public VertexNotFoundException(Node2<?> vertex) {
		super("Vertex " + vertex + " not found");
		this.vertex = vertex;
	}

	public Node2<?> getVertex() {
		return vertex;
	}
}
