/*
 * Stores only a map from each parent to its set of children, so a child lookup is one map read
 * while a parent lookup scans every key. Descendants and ancestors are recomputed recursively
 * through the shared helpers on every call, with nothing cached.
 */
package de.cybenix.semspect.server.core.expansion;

import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.pair.Pair2;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A hierarchy backed by a map from each parent to its children.
 */
public class SimpleHierarchy<T> implements Hierarchy<T> {
    private final Map<T, Set<T>> children = CollectionUtils.newMap();

    SimpleHierarchy() {
    }

    public static <T> SimpleHierarchy<T> create() {
        return new SimpleHierarchy<>();
    }

    @Override
    public Set<T> descendantsFiltered(T element, Filter<T> filter) {
        return Hierarchy.collectDescendants(this, element, filter);
    }

    @Override
    public Set<T> descendants(T element) {
        return descendantsFiltered(element, FilterFactory.noFilter());
    }

    @Override
    public Set<T> children(T element) {
        // For a known element the stored set itself is returned, so changes to it change the
        // hierarchy. An unknown element gets a fresh empty set.
        return children.getOrDefault(element, CollectionUtils.newSet());
    }

    @Override
    public Set<T> ancestorsFiltered(T element, Filter<T> filter) {
        return Hierarchy.collectAncestors(this, element, filter);
    }

    @Override
    public Set<T> ancestors(T element) {
        return ancestorsFiltered(element, FilterFactory.noFilter());
    }


    @Override
    public Set<T> parents(T element) {
        return children.keySet().stream().filter(p -> children(p).contains(element)).collect(Collectors.toSet());
    }

    @Override
    public Set<T> parentsFiltered(T element, Filter<T> filter) {
        // A hidden parent is skipped, but its own parent can qualify. With P over hidden H over E,
        // the filtered children of P contain E, so P is returned.
        return children.keySet().stream().filter(p -> !filter.isExcluded(p) && !filter.isHidden(p)).filter(c -> expandChildren(c, filter).contains(element)).collect(Collectors.toSet());
    }

    @Override
    public void link(T child, T parent) {
        CollectionUtils.putIntoSet(parent, child, children);
    }

    @Override
    public void removeFromHierarchy(T remove) {
        // Example: A over R over X and Y becomes A over X and Y. An element without parents just
        // loses its own entry.
        var myChildren = children(remove);
        // Transfer children to parents
        for (var parent : parents(remove)) {
            children.get(parent).remove(remove);
            children.get(parent).addAll(myChildren);
        }
        children.remove(remove);
    }

    @Override
    public Stream<Pair2<T, T>> edges() {
        // Each pair holds the parent first and the child second, which roots relies on when it
        // groups by the second value.
        return children.entrySet().stream().flatMap(en -> en.getValue().stream().map(c -> Pair2.of(en.getKey(), c)));
    }
}
