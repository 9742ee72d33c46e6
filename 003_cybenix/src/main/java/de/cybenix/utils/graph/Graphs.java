package de.cybenix.utils.graph;

/**
 * Static factory methods for constructing graphs.
 */
public class Graphs {
    /**
     * Creates a new graph with the {@link DefaultElementFactory} as input for vertices and edges.
     */
    public static <C, CE> Graph<C, CE, Vertex<C>, Edge<CE, Vertex<C>>> createGraph() {
        // Each graph gets its own factory, so interned vertices and edges are never shared between
        // graphs.
        return createGraph(new DefaultElementFactory<>());
    }

    public static <C, CE> ObjectGraph<C, CE> createObjectGraph() {
        // The wrapper fixes the vertex and edge types, so callers work with plain content objects.
        return new GraphWrapper<>(new DefaultElementFactory<>());
    }

    /**
     * Creates a new graph with the given factory used for creating vertices and edges.
     *
     * @param factory The element factory to use
     */
    public static <C, CE, V extends Vertex<C>, E extends Edge<CE, V>> Graph<C, CE, V, E> createGraph(
            ElementFactory<C, CE, V, E> factory) {
        return new GraphImpl<>(factory);
    }
}
