/*
 * Keeps a directed graph as two sets, one of edges and one of vertices, and uses the given factory
 * to turn content into vertices and edges. Because every lookup and removal rebuilds elements with
 * the factory and then relies on equals, the factory must return elements that equal the stored
 * ones. Successors and predecessors are found by scanning all edges, filtering them lazily by
 * source or target.
 */
package de.cybenix.utils.graph;

import de.cybenix.utils.collections.CollectionUtils;

import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Stream;

/**
 * A simple set-based graph implementation.
 *
 * @param <C> Type of the content stored inside vertices.
 */
public class GraphImpl<C, CE, V extends Vertex<C>, E extends Edge<CE, V>> implements Graph<C, CE, V, E> {

    /**
     * getEdges and getVertices return these sets themselves, so changes made by a caller change
     * the graph.
     */
    private final Set<E> edges = CollectionUtils.newSet();
    private final Set<V> vertices = CollectionUtils.newSet();
    private final ElementFactory<C, CE, V, E> factory;

    /**
     * Instances are created via {@link Graphs#createGraph(ElementFactory)}.
     */
    GraphImpl(ElementFactory<C, CE, V, E> factory) {
        this.factory = factory;
    }

    @Override
    public E addEdge(CE content, C from, C to) {
        // Both endpoints are added as vertices first, so adding an edge also registers its
        // endpoints.
        final E edge = edgeFor(content, addVertex(from), addVertex(to));
        edges.add(edge);
        return edge;
    }

    @Override
    public V addVertex(C content) {
        final V vertex = vertexFor(content);
        vertices.add(vertex);
        return vertex;
    }

    @Override
    public Optional<V> findVertex(C content) {
        // Linear scan that calls equals on each stored vertex's content; gives an empty Optional
        // when no vertex matches.
        return vertices.stream().filter(vertex -> vertex.getContent().equals(content)).findFirst();
    }

    @Override
    public Set<E> getEdges() {
        return edges;
    }

    @Override
    public Set<V> getVertices() {
        return vertices;
    }

    @Override
    public Stream<V> successors(V vertex) {
        // An unknown vertex throws VertexNotFoundException, while a known vertex with no outgoing
        // edges gives an empty stream.
        if (!vertices.contains(vertex)) {
            throw new VertexNotFoundException(vertex);
        }
        return edges.stream().filter(edge -> edge.getSource().equals(vertex)).map(Edge::getTarget);
    }

    @Override
    public Stream<C> successorContents(C vertex) {
        // The factory builds the vertex without adding it to the graph, so content that has no
        // stored vertex fails in successors.
        return successors(vertexFor(vertex)).map(Vertex::getContent);
    }

    @Override
    public Stream<V> predecessors(V vertex) {
        if (!vertices.contains(vertex)) {
            throw new VertexNotFoundException(vertex);
        }
        return edges.stream().filter(edge -> edge.getTarget().equals(vertex)).map(Edge::getSource);
    }

    @Override
    public Stream<C> predecessorContents(C vertex) {
        return predecessors(vertexFor(vertex)).map(Vertex::getContent);
    }

    @Override
    public void removeEdge(C from, C to) {
        // Both vertices and the edge are rebuilt by the factory with null edge content, and the
        // edge is removed only if it equals the rebuilt one.
        removeEdge(factory.createVertex(from), factory.createVertex(to));
    }

    @Override
    public void removeEdge(V from, V to) {
        removeEdge(factory.createEdge(from, to));
    }

    @Override
    public void removeEdge(E edge) {
        // Removing an edge that is not present throws EdgeNotFoundException instead of being
        // ignored.
        if (!edges.remove(edge)) {
            throw new EdgeNotFoundException(edge);
        }
    }

    private V vertexFor(C content) {
        return factory.createVertex(content);
    }

    private E edgeFor(CE content, V from, V to) {
        return factory.createEdge(content, from, to);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Only the edge and vertex sets are compared; the factory is not.
        GraphImpl that = (GraphImpl) o;

        if (!edges.equals(that.edges)) return false;
        return vertices.equals(that.vertices);
    }

    @Override
    public int hashCode() {
        int result = edges.hashCode();
        result = 31 * result + vertices.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", GraphImpl.class.getSimpleName() + "[", "]")
                .add("edges=" + edges)
                .add("vertices=" + vertices)
                .toString();
    }
}
