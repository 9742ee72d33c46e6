package de.cybenix.utils.graph;

/**
 * An individual edge of a graph.
 *
 * <p>
 *     Edges can be marked with content.
 * </p>
 */
public interface Edge<CE, V extends Vertex> {
    /**
     * @return The source of the edge.
     */
    V getSource();

    /**
     * @return The target node of the edge.
     */
    V getTarget();

    /**
     * @return The content attached to the edge.
     */
    CE getContent();
}
