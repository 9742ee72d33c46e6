/*
 * Orders the nodes of a dependency map so each node comes before its successors, taking nodes that
 * have no remaining incoming edge one at a time. The caller's map is consumed: each chosen key is
 * removed until the map is empty.
 */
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

public class TopologicalSort {
  public static <V> List<V> sortTopologically(Map<V, Set<V>> edges) {
    final List<V> sorted = new ArrayList<>();
    // Counts how often each node occurs as a successor; a key may be taken only once its count has
    // fallen to zero.
    final HashBag<V> incomingBag = edges.values().stream().flatMap(Collection::stream).collect(Collectors.toCollection(HashBag::new));
    // Starts with every successor, then the keys are added; each chosen key is removed, so only
    // successors that are never keys remain.
    final Set<V> noIncomingEdge = edges.values().stream().flatMap(Collection::stream).collect(Collectors.toCollection(UnifiedSet::new));

    noIncomingEdge.addAll(edges.keySet());

    int previousEdgeSize = edges.size();

    while (!edges.isEmpty()) {
      // Picks the first key in the map's iteration order with no occurrences left in the bag, so
      // the order among ready nodes follows that iteration.
      final Optional<V> noIncoming = edges.keySet().stream().filter((v) -> !incomingBag.contains(v)).findFirst();

      if (noIncoming.isPresent()) {
        final V node = noIncoming.get();

        sorted.add(node);
        noIncomingEdge.remove(node);
        // Removes one occurrence per outgoing edge of the chosen node. For {a:{b}, b:{c}} the bag
        // starts as {b:1, c:1}; a is chosen, then b, leaving {c} to be appended, giving [a, b, c].
        edges.remove(node).forEach(incomingBag::remove);

        if (previousEdgeSize == edges.size()) {
          throw new IllegalArgumentException("Supplied graph is not acyclic.");
        }
        previousEdgeSize = edges.size();
      } else {
        // Every remaining key still has an incoming edge, which means they lie on or behind a
        // cycle.
        throw new IllegalArgumentException("Supplied graph is not acyclic.");
      }
    }

    // Successors that never appear as keys have no outgoing edges and go last, in set order.
    sorted.addAll(noIncomingEdge);

    return sorted;
  }
}
