/*
 * Orders a directed graph, given as a map from each vertex to its successor set, so each vertex
 * precedes its successors, and throws IllegalArgumentException on a cycle. The map is emptied in
 * the process, while its successor sets are only read.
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
  public static <V> List<V> topologicalSort(Map<V, Set<V>> map) {
    List<V> ordered = new ArrayList<>();
    // Holds one count per edge pointing at a vertex; removing a key's successor set drops one
    // count from each of its targets.
    HashBag<V> outgoingEdges = map.values().stream()
                                  .flatMap(Collection::stream)
                                  .collect(Collectors.toCollection(HashBag::new));
    Set<V> allVertices = map.values().stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toCollection(UnifiedSet::new));
    allVertices.addAll(map.keySet());

    int lastSize = map.size();
    // Repeatedly take a vertex that no remaining edge points to
    while (!map.isEmpty()) {
      Optional<V> first = map.keySet().stream().filter(v -> !outgoingEdges.contains(v)).findFirst();
      final V v = first.orElseThrow(() -> new IllegalArgumentException("Supplied graph is not acyclic."));
      ordered.add(v);
      allVertices.remove(v);
      map.remove(v).forEach(outgoingEdges::remove);
      if (lastSize == map.size()) {
        throw new IllegalArgumentException("Supplied graph is not acyclic.");
      }
      lastSize = map.size();
    }
    // Vertices that only ever appear as targets were never keys, so they come last, e.g. {a:{b},
    // b:{c}} gives [a, b, c].
    ordered.addAll(allVertices);
    return ordered;
  }
}
