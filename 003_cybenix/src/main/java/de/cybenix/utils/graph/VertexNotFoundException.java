/*
 * Unchecked exception raised for a vertex absent from a graph; it keeps that vertex for callers.
 */
package de.cybenix.utils.graph;

public class VertexNotFoundException extends RuntimeException {
    private final Vertex<?> vertex;

    public VertexNotFoundException(Vertex<?> vertex) {
        super("Vertex " + vertex + " not found");
        this.vertex = vertex;
    }

    public Vertex<?> getVertex() {
        return vertex;
    }
}
