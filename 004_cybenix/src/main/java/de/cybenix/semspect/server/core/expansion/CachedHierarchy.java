/*
 * Wraps another hierarchy and caches filtered descendants, ancestors and parents per element and
 * filter pair, handing out unmodifiable sets. Descendant and ancestor sets are built through the
 * shared helpers with this object as the module, so each recursive step also reads and fills the
 * caches. Children and edges go straight to the delegate without caching. Any link or removal
 * clears all three caches, because one added or dropped edge can change sets cached for unrelated
 * elements.
 */
package de.cybenix.semspect.server.core.expansion;

import de.cybenix.utils.pair.Pair2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * A hierarchy that caches the filtered descendants, ancestors and parents of its delegate.
 */
public class CachedHierarchy<T> implements Hierarchy<T> {

    private final Hierarchy<T> delegate;

    private final ConcurrentHashMap<Pair2<T, Filter<T>>, Set<T>> descendantsCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Pair2<T, Filter<T>>, Set<T>> ancestorsCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Pair2<T, Filter<T>>, Set<T>> parentsCache = new ConcurrentHashMap<>();

    CachedHierarchy(Hierarchy<T> hierarchy) {
        this.delegate = hierarchy;
    }

    public static <T> CachedHierarchy<T> of(Hierarchy<T> hierarchy) {
        return new CachedHierarchy<>(hierarchy);
    }

    @Override
    public Set<T> descendantsFiltered(T element, Filter<T> filter) {
        var key = Pair2.of(element, filter);
        // Uses get and put rather than computeIfAbsent because building the set recurses into this
        // method for each child, and ConcurrentHashMap does not allow a mapping function to update
        // the same map.
        var cached = descendantsCache.get(key);
        if (cached == null) {
            cached = Collections.unmodifiableSet(Hierarchy.collectDescendants(this,element, filter));
            descendantsCache.put(key, cached);
        }
        return cached;
    }

    @Override
    public Set<T> descendants(T element) {
        return descendantsFiltered(element, FilterFactory.noFilter());
    }

    @Override
    public Set<T> children(T element) {
        return delegate.children(element);
    }

    @Override
    public Set<T> ancestorsFiltered(T element, Filter<T> filter) {
        var key = Pair2.of(element, filter);
        var cached = ancestorsCache.get(key);
        if (cached == null) {
            cached = Collections.unmodifiableSet(Hierarchy.collectAncestors(this, element, filter));
            ancestorsCache.put(key, cached);
        }
        return cached;
    }


    @Override
    public Set<T> ancestors(T element) {
        return ancestorsFiltered(element, FilterFactory.noFilter());
    }

    @Override
    public Set<T> parentsFiltered(T element, Filter<T> filter) {
        // computeIfAbsent works here because the delegate computes the parents without writing to
        // this cache.
        return parentsCache.computeIfAbsent(Pair2.of(element, filter), p -> Collections.unmodifiableSet(delegate.parentsFiltered(p.key(), p.value())));
    }

    @Override
    public Set<T> parents(T element) {
        return parentsFiltered(element, FilterFactory.noFilter());
    }

    @Override
    public void link(T child, T parent) {
        delegate.link(child, parent);
        // Cleared after the delegate changes, so no set computed from the old edges is served
        // again.
        clearCaches();
    }

    @Override
    public void removeFromHierarchy(T remove) {
        delegate.removeFromHierarchy(remove);
        clearCaches();
    }

    @Override
    public Stream<Pair2<T, T>> edges() {
        return delegate.edges();
    }

    private void clearCaches() {
        descendantsCache.clear();
        ancestorsCache.clear();
        parentsCache.clear();
    }
}
