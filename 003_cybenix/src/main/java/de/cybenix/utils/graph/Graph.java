/*
 * Generic directed graph over vertices that wrap content of type C and edges that carry content of
 * type CE. Queries come in two forms, by vertex or by content. Each Set variant is a default
 * method that collects the matching stream.
 */
package de.cybenix.utils.graph;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A generic graph interface.
 *
 * @param <C> The type of the content packed into {@linkplain Vertex vertices}.
 */
public interface Graph<C, CE, V extends Vertex<C>, E extends Edge<CE, V>> {
    E addEdge(CE content, C from, C to);

    /**
     * Edges added through this overload carry null content.
     */
    default E addEdge(C from, C to) {
        return addEdge(null /* void */, from, to);
    }

    V addVertex(C content);

    Optional<V> findVertex(C content);

    Set<E> getEdges();

    Set<V> getVertices();

    Stream<V> successors(V vertex);

    /**
     * Collecting into a set removes any vertex the stream yields more than once.
     */
    default Set<V> successorSet(V vertex) {
        return successors(vertex).collect(Collectors.toSet());
    }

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

    void removeEdge(C from, C to);

    void removeEdge(V from, V to);

    void removeEdge(E edge);
}
