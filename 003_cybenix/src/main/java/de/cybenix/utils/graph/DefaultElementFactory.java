package de.cybenix.utils.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * The most simple factory for producing graph elements.
 *
 * <p>
 *     Generates each vertex (or edge) exactly once. If equal (according to {@link java.lang.Object#equals(Object)} and
 *     {@link java.lang.Object#hashCode()}) elements are requested, the previously created ones are returned.
 * </p>
 */
public class DefaultElementFactory<C, CE> implements
        ElementFactory<C, CE, Vertex<C>, Edge<CE, Vertex<C>>> {

    /**
     * Interns vertices by content, so equal contents always yield the same vertex instance.
     */
    private final Map<C, Vertex<C>> vertices = new HashMap<>();
    /**
     * Each edge maps to itself, so a lookup with a fresh equal edge returns the instance created
     * first.
     */
    private final Map<Edge<CE, Vertex<C>>, Edge<CE, Vertex<C>>> edges = new HashMap<>();

    @Override
    public Vertex<C> createVertex(C content) {
        if (!vertices.containsKey(content)) {
            vertices.put(content, new VertexImpl<>(content));
        }
        return vertices.get(content);
    }

    @Override
    public Edge<CE, Vertex<C>> createEdge(CE content, Vertex<C> source, Vertex<C> target) {
        // This edge is only stored when no equal edge exists yet; otherwise it is discarded.
        EdgeImpl edge = new EdgeImpl<>(source, target, content);
        if (edges.containsKey(edge)) {
            return edges.get(edge);
        } else {
            edges.put(edge, edge);
            return edge;
        }
    }
}
