/*
 * Supplies the recursive walks and root detection that InMemoryClosure and CachedClosure build on.
 * Descendants are the filter-expanded successors of a node plus, recursively, their descendants.
 * Ancestors follow parents the same way. Both walks call back through the instance passed in, so
 * that instance's own descendants or ancestors, cached or not, handles each recursive step.
 */
package de.cybenix.semspect.server.core.service.registry.closure;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.utils.pair.Pair;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A map of direct parent-child relationships between model objects.
 * It can be expanded to a transitive closure depending on given filters.
 *
 * A tree can be represented like
 *
 * <pre>{@code 
        a
       / \
      b1 b2
       \  \
        c1 c2
     }</pre>
 *
 * where descendants(a) = { b1, c1, b2, c2 }.
 */
public interface TransitiveClosure<T> extends Module {

    Set<T> descendants(T node, ClosureFilter<T> filter);

    Set<T> allDescendants(T node);

    Set<T> successors(T node);

    Set<T> ancestors(T node, ClosureFilter<T> filter);

    Set<T> allAncestors(T node);

    Set<T> parents(T node, ClosureFilter<T> filter);

    Set<T> children(T node);

    void addEdge(T src, T dst);

    void labels(T node);

    Stream<Pair<T,T>> edges();

    /**
     * Recursion stops only at nodes with no expanded successors, so the walk returns only if no
     * cycle is reachable from node. On the tree above, if expansion returns the plain children,
     * next = {b1, b2} and the recursive calls add {c1} and {c2}, giving {b1, c1, b2, c2}.
     */
    static <T> Set<T> transitiveDescendants(TransitiveClosure<T> instance, T node, ClosureFilter<T> filter) {
        Set<T> next = instance.expandSuccessors(node, filter);
        return Stream.concat(next.stream(), next.stream().map(child -> instance.descendants(child, filter))
                .flatMap(Collection::stream))
                .collect(Collectors.toSet());
    }

    static <T> Set<T> transitiveAncestors(TransitiveClosure<T> instance, T node, ClosureFilter<T> filter) {
        Set<T> next = instance.parents(node, filter);
        return Stream.concat(next.stream(), next.stream().map(parent -> instance.ancestors(parent, filter))
                .flatMap(Collection::stream))
                .collect(Collectors.toSet());
    }

    default Set<T> roots(Collection<T> nodes) {
        // Groups all edges by the value side of each pair. A node from the input that never
        // appears as a value is treated as a root. Nodes outside the input are never returned.
        var incomingEdges = edges().collect(Collectors.groupingBy(Pair::value, Collectors.toSet()));
        return nodes.stream().filter(node -> incomingEdges.getOrDefault(node, Set.of()).isEmpty())
                .collect(Collectors.toSet());
    }

    default Set<T> reachableFrom(Collection<T> nodes, ClosureFilter<T> filter) {
        // An excluded root contributes nothing. A traversable root is replaced by its expanded
        // successors, without itself. Any other root is returned as is.
        return roots(nodes).stream().flatMap(root -> {
                    if (filter.isExcluded(root)) {
                        return Stream.empty();
                    }
                    if (filter.isTraversable(root)) {
                        return expandSuccessors(root, filter).stream();
                    }
                    return Stream.of(root);
                })
                .collect(Collectors.toSet());
    }

    default Set<T> expandSuccessors(T node, ClosureFilter<T> filter) {
        var expansionStep = new ExpansionStep<>(this, filter);
        return successors(node).stream().flatMap(expansionStep).collect(Collectors.toSet());
    }
}
