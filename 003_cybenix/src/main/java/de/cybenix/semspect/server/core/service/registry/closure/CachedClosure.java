/*
 * Wraps another TransitiveClosure and memoizes descendant, ancestor and parent lookups per
 * node-and-filter pair. Direct successors and edges always go to the delegate. The transitive
 * walks run through this object, so each recursive step also reads and fills the caches. Each
 * mutation goes to the delegate first and then drops all three caches, since a cached set could
 * depend on the changed edge.
 */
package de.cybenix.semspect.server.core.service.registry.closure;

import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class CachedClosure<T> implements TransitiveClosure<T> {

    private final TransitiveClosure<T> delegate;
    /**
     * Keys pair a node with a filter, so the same node under different filters is cached
     * separately. A hit needs a filter equal to the earlier one.
     */
    private final Map<Pair<T, ClosureFilter<T>>, Set<T>> descendantCache = new ConcurrentHashMap<>();
    private final Map<Pair<T, ClosureFilter<T>>, Set<T>> ancestorCache = new ConcurrentHashMap<>();
    private final Map<Pair<T, ClosureFilter<T>>, Set<T>> parentCache = new ConcurrentHashMap<>();

    CachedClosure(TransitiveClosure<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> CachedClosure<T> of(TransitiveClosure<T> delegate) {
        return new CachedClosure<>(delegate);
    }

    @Override
    public Set<T> descendants(T node, ClosureFilter<T> filter) {
        var pair = Pair.of(node, filter);
        var children = descendantCache.get(pair);
        if (children == null) {
            // Passing this rather than delegate makes transitiveDescendants recurse into this
            // cached method, so each intermediate node's result is stored as well.
            children = TransitiveClosure.transitiveDescendants(this, node, filter);
            descendantCache.put(pair, children);
        }
        return children;
    }

    @Override
    public Set<T> allDescendants(T node) {
        return descendants(node, ClosureFactory.newClosure());
    }

    @Override
    public Set<T> successors(T node) {
        return delegate.successors(node);
    }

    @Override
    public Set<T> ancestors(T node, ClosureFilter<T> filter) {
        var pair = Pair.of(node, filter);
        var children = ancestorCache.get(pair);
        if (children == null) {
            children = TransitiveClosure.transitiveAncestors(this, node, filter);
            ancestorCache.put(pair, children);
        }
        return children;
    }

    @Override
    public Set<T> allAncestors(T node) {
        return ancestors(node, ClosureFactory.newClosure());
    }

    @Override
    public Set<T> parents(T node, ClosureFilter<T> filter) {
        // computeIfAbsent stores the delegate's answer once per pair. Unlike descendants and
        // ancestors, parents come straight from the delegate rather than a walk through this
        // object.
        return parentCache.computeIfAbsent(
                Pair.of(node, filter),
                p -> delegate.parents(p.key(), p.value()));
    }

    @Override
    public Set<T> children(T node) {
        return parents(node, ClosureFactory.newClosure());
    }

    @Override
    public void addEdge(T src, T dst) {
        delegate.addEdge(src, dst);
        // Clearing after the delegate call means later lookups recompute against the changed
        // edges.
        clearCaches();
    }

    @Override
    public void labels(T node) {
        delegate.labels(node);
        clearCaches();
    }

    @Override
    public Stream<Pair<T, T>> edges() {
        return delegate.edges();
    }

    private void clearCaches() {
        descendantCache.clear();
        ancestorCache.clear();
        parentCache.clear();
    }
}
