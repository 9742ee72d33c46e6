package de.cybenix.utils.graph;

/**
 * The abstract factory for constructing {@link de.cybenix.utils.graph.Vertex vertices} and
 * {@link de.cybenix.utils.graph.Edge edges}.
 *
 * @param <C> The type of content stored by vertices
 * @param <CE> The type of content stored by edges
 * @param <V> The type of vertices this factory produces
 * @param <E> The type of edges this factory produces
 */
public interface ElementFactory<C, CE, V extends Vertex<C>, E extends Edge<CE, V>> {
    /**
     * Creates a vertex that wraps the given {@code content}.
     *
     * @param content The content of the vertex
     * @return The new vertex.
     */
    V createVertex(C content);

    /**
     * Creates a new edge between two vertices.
     *
     * @param content The content of the new edge.
     * @param source The source vertex of the edge.
     * @param target the target vertex of the edge.
     * @return The new edge.
     */
    E createEdge(CE content, V source, V target);

    /**
     * @see ElementFactory#createEdge(Object, Vertex, Vertex)
     */
    default E createEdge(V source, V target) {
        // Edges without content carry null, the only value a Void content type can take.
        return createEdge(null /* void */, source, target);
    }
}
