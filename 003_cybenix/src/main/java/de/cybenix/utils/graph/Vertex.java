package de.cybenix.utils.graph;

/**
 * An individual node of a graph.
 *
 */
public interface Vertex<C> {
    /**
     * @return The content attached to this vertex.
     */
    C getContent();
}
