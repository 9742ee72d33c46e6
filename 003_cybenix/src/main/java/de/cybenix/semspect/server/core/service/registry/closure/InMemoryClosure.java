/*
 * Keeps the graph as a map from each key node to a set of linked nodes and computes closures on
 * demand, with no caching. Transitive queries use the shared walks in TransitiveClosure. parents
 * and children scan every key, so their cost grows with the number of keys.
 */
package de.cybenix.semspect.server.core.service.registry.closure;

import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InMemoryClosure<T> implements TransitiveClosure<T> {

    /**
     * addEdge files src in the set under dst, so successors(dst) contains src and edges() yields
     * pairs of (dst, src).
     */
    private final Map<T, Set<T>> graph = CollectionUtils.newMap();

    InMemoryClosure() {
        // only instantiated by factory method
    }

    public static <T> InMemoryClosure<T> create() {
        return new InMemoryClosure<>();
    }

    @Override
    public Set<T> descendants(T node, ClosureFilter<T> filter) {
        return TransitiveClosure.transitiveDescendants(this, node, filter);
    }

    @Override
    public Set<T> allDescendants(T node) {
        return this.descendants(node, ClosureFactory.newClosure());
    }

    @Override
    public Set<T> successors(T node) {
        // An unknown node yields a new empty set that is not put into the map, so adding to it
        // does not change the graph.
        return graph.getOrDefault(node, CollectionUtils.newSet());
    }

    @Override
    public Set<T> ancestors(T node, ClosureFilter<T> filter) {
        return TransitiveClosure.transitiveAncestors(this, node, filter);
    }

    @Override
    public Set<T> allAncestors(T node) {
        return this.ancestors(node, ClosureFactory.newClosure());
    }

    @Override
    public Set<T> parents(T node, ClosureFilter<T> filter) {
        // A key counts as a parent only if the filter neither excludes it nor marks it
        // traversable, and its filter-expanded successors contain node.
        return graph.keySet().stream()
                .filter(cand -> !filter.isExcluded(cand))
                .filter(cand -> !filter.isTraversable(cand))
                .filter(cand -> expandSuccessors(cand, filter).contains(node))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<T> children(T node) {
        return graph.keySet().stream()
                .filter(cand -> successors(cand).contains(node))
                .collect(Collectors.toSet());
    }

    @Override
    public void addEdge(T src, T dst) {
        CollectionUtils.addToSetValue(dst, src, graph);
    }

    @Override
    public void labels(T node) {
        // drops the node and links every entry that referenced it to the node's own entries
        var suc = successors(node);
        // suc and the list of referencing keys are both taken before any entry changes or the node
        // is removed, so each referencing entry gets the node's links in its place.
        for (var ch : children(node)) {
            graph.get(ch).remove(node);
            graph.get(ch).addAll(suc);
        }
        graph.remove(node);
    }

    @Override
    public Stream<Pair<T, T>> edges() {
        return graph.entrySet().stream().flatMap(se -> se.getValue().stream().map(v -> Pair.of(se.getKey(), v)));
    }
}
