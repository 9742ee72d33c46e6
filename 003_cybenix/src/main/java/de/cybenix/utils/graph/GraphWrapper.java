/*
 * Fixes the vertex type to Vertex<C> and the edge type to Edge<CE, Vertex<C>>, so callers can
 * build a graph over plain objects without naming element types. Every call, including the Set
 * variants and equals, hashCode and toString, is forwarded unchanged to one wrapped GraphImpl.
 * That GraphImpl holds all the state and uses the factory passed in at construction.
 */
package de.cybenix.utils.graph;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A graph wrapper that can be used with any object, as long as it implements equals and hashCode.
 *
 * @see Graph Implementation details
 */
public class GraphWrapper<C, CE> implements ObjectGraph<C, CE> {
    /**
     * This is the wrapper's only state, and it is created together with the wrapper.
     */
    private final GraphImpl<C, CE, Vertex<C>, Edge<CE, Vertex<C>>> graph;

    /**
     * Package-private; Graphs.createObjectGraph builds a wrapper with a DefaultElementFactory.
     */
    GraphWrapper(ElementFactory<C, CE, Vertex<C>, Edge<CE, Vertex<C>>> factory) {
        this.graph = new GraphImpl<>(factory);
    }

    @Override
    public Edge<CE, Vertex<C>> addEdge(CE content, C from, C to) {
        return graph.addEdge(content, from, to);
    }

    @Override
    public Vertex<C> addVertex(C content) {
        return graph.addVertex(content);
    }

    @Override
    public Optional<Vertex<C>> findVertex(C content) {
        return graph.findVertex(content);
    }

    @Override
    public Set<Edge<CE, Vertex<C>>> getEdges() {
        return graph.getEdges();
    }

    @Override
    public Set<Vertex<C>> getVertices() {
        return graph.getVertices();
    }

    @Override
    public Stream<Vertex<C>> successors(Vertex<C> vertex) {
        return graph.successors(vertex);
    }

    @Override
    public Stream<C> successorContents(C vertex) {
        return graph.successorContents(vertex);
    }

    @Override
    public Stream<Vertex<C>> predecessors(Vertex<C> vertex) {
        return graph.predecessors(vertex);
    }

    @Override
    public Stream<C> predecessorContents(C vertex) {
        return graph.predecessorContents(vertex);
    }

    @Override
    public void removeEdge(C from, C to) {
        graph.removeEdge(from, to);
    }

    @Override
    public void removeEdge(Vertex<C> from, Vertex<C> to) {
        graph.removeEdge(from, to);
    }

    @Override
    public void removeEdge(Edge<CE, Vertex<C>> edge) {
        graph.removeEdge(edge);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GraphWrapper that = (GraphWrapper) o;

        // Equality is that of the wrapped graph. Because of the getClass check, a wrapper never
        // equals a bare GraphImpl, even one with the same edges and vertices.
        return graph != null ? graph.equals(that.graph) : that.graph == null;
    }

    @Override
    public int hashCode() {
        return graph != null ? graph.hashCode() : 0;
    }

    /**
     * The set variants forward explicitly, so they use the wrapped graph's versions, which collect
     * its successor or predecessor streams.
     */
    @Override
    public Set<Vertex<C>> successorSet(Vertex<C> vertex) {
        return graph.successorSet(vertex);
    }

    @Override
    public Set<C> successorContentSet(C vertexC) {
        return graph.successorContentSet(vertexC);
    }

    @Override
    public Set<Vertex<C>> predecessorSet(Vertex<C> vertex) {
        return graph.predecessorSet(vertex);
    }

    @Override
    public Set<C> predecessorContentSet(C vertexC) {
        return graph.predecessorContentSet(vertexC);
    }

    @Override
    public String toString() {
        // Prints in the wrapped graph's format, GraphImpl[edges=..., vertices=...].
        return graph.toString();
    }
}
