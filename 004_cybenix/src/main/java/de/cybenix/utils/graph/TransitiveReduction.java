package de.cybenix.utils.graph;

import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.collect.graph.Graph;
import de.cybenix.utils.pair.Pair2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransitiveReduction {
  private final Graph<?, ?, Node2<?>, ?> graph;
  private final Map<Pair2<Node2<?>, Node2<?>>, Boolean> reachabilityCache =
      CollectionUtils.newMap();
  /** Nodes already entered below the top level of the current query. */
  private final Set<Node2<?>> visited = new HashSet<>();

  public TransitiveReduction(Graph<?, ?, Node2<?>, ?> graph) { this.graph = graph; }

  /** Removes every edge whose target is also reachable over a longer path. */
  public void reduce() {
    // Edges are collected first and removed afterwards, so the graph is not changed while its
    // successor sets are iterated.
    Set<Pair2<Node2<?>, Node2<?>>> edges = new HashSet<>();
    for (Node2<?> node : graph.getVertices()) {
      for (Node2<?> successor : graph.successorSet(node)) {
        if (hasPath(node, successor, 0)) { edges.add(Pair2.of(node, successor)); }
      }
    }
    edges.forEach(e -> graph.removeEdge(e.key(), e.value()));
  }

  // At depth 0 a direct edge from source to target does not count as a path.
  private boolean hasPath(Node2<?> source, Node2<?> target, int depth) {
    Pair2<Node2<?>, Node2<?>> key = Pair2.of(source, target);
    // Depth 0 bypasses the cache because its answer ignores the direct edge, unlike deeper
    // results.
    if (depth > 0 && reachabilityCache.containsKey(key)) { return reachabilityCache.get(key); }
    if (depth == 0) { visited.clear(); } else if (!visited.add(source)) { return false; }
    Set<Node2<?>> successors = graph.successorSet(source);
    if (depth > 0 && successors.contains(target)) { return true; }
    for (Node2<?> node : graph.successorSet(source)) {
      if (hasPath(node, target, depth + 1)) {
        // A true answer holds at any depth, since a longer path also proves reachability.
        reachabilityCache.put(key, true);
        // False answers cut short by already entered nodes are only valid when the query fails.
        if (depth == 0) { reachabilityCache.values().removeIf(reachable -> !reachable); }
        return true;
      }
    }
    if (depth > 0) { reachabilityCache.put(key, false); }
    return false;
  }
}
