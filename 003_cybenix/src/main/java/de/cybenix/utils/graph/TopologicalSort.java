package de.cybenix.utils.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.bag.mutable.HashBag;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Algorithm for finding a topological order of all vertices of a directed acyclic graph.
 */
public class TopologicalSort {

    /**
     * Sorts the vertices of the given directed acyclic graph topologically and returns the result.
     *
     * <p>
     *     The given graph is an adjacency list, meaning a mapping from vertex identifiers to sets of vertices to which these
     *     vertices have directed edges. The given map is emptied in the process.
     * </p>
     *
     * @param adjacency The directed acyclic graph to sort.
     * @return The set of vertices sorted by decreasing order (for a vertex {@code a} comes before {@code b} if
     * there is an edge {@code a -> ... -> b}.
     * @throws IllegalArgumentException if the given graph is not acyclic.
     */
    public static <V> List<V> sort(Map<V, Set<V>> adjacency) {
        List<V> order = new ArrayList<>();
        // Each vertex appears once per incoming edge, so its count is its in-degree. Removing one
        // occurrence per removed edge lets a vertex become free once its count reaches zero.
        HashBag<V> edges = adjacency.values().stream().flatMap(Collection::stream).collect(Collectors.toCollection(
                HashBag::new));
        // Every vertex, whether a key or only an edge target; whatever is not emitted through a
        // key is appended at the end.
        Set<V> considerAsInfinite = adjacency.values().stream().flatMap(Collection::stream).collect(Collectors.toCollection(
                UnifiedSet::new));
        considerAsInfinite.addAll(adjacency.keySet());
        int oldSize = adjacency.size();

        while (!adjacency.isEmpty()) {
            // Linear scan per round, so the whole sort is quadratic in the number of keys.
            Optional<V> unmarked = adjacency.keySet().stream()
                    .filter(n -> !edges.contains(n))
                    .findFirst();
            // If no remaining key is free of incoming edges, the remaining keys form a cycle.
            if (!unmarked.isPresent()) {
                throw new IllegalArgumentException("Supplied graph is not acyclic.");
            }
            V n = unmarked.get();
            order.add(n);
            considerAsInfinite.remove(n);
            // Removing n's entry drops one incoming count from each of its targets.
            adjacency.remove(n).forEach(edges::remove);
            if (oldSize == adjacency.size()) {
                // We made no progress.
                throw new IllegalArgumentException("Supplied graph is not acyclic.");
            }
            oldSize = adjacency.size();
        }

        // Appends targets that have no key of their own, in set order. For example, {a -> {b}}
        // yields [a, b].
        order.addAll(considerAsInfinite);
        return order;
    }
}
