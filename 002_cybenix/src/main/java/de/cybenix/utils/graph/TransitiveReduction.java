package de.cybenix.utils.graph;

import de.cybenix.utils.common.CollectionUtils;
import de.cybenix.utils.common.tuple.Dictionary;
import de.cybenix.utils.graph.model.GraphNode;
import de.cybenix.utils.graph.model.GraphStructure;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An acyclic directed graph is reduced by this class.
 * The reduced version of that graph has the same structure as the original graph but contains only unique paths.
 */
public class TransitiveReduction {
  private final GraphStructure<?, ?, GraphNode<?>, ?> graph;
  private final Map<Dictionary<GraphNode<?>, GraphNode<?>>, Boolean> reachabilityCache = CollectionUtils.newMap();

  public TransitiveReduction(GraphStructure<?, ?, GraphNode<?>, ?> graph) {
    this.graph = graph;
  }

  /**
   * Redundant edges are collected first and removed afterwards, so the graph is not changed while
   * it is being iterated.
   */
  public void reduce() {
    final Set<Dictionary<GraphNode<?>, GraphNode<?>>> edgesToDelete = new HashSet<>();

    // an edge is redundant if its target is also reachable through another successor
    for (final GraphNode<?> u : graph.nodes()) {
      for (GraphNode<?> v : graph.successors(u)) {
        // Example: with a->b, b->c and a->c, b reaches c, so a->c is removed. Input must be
        // acyclic, since a cycle would recurse without end.
        if (hasAlternatePath(u, v, 0)) {
          edgesToDelete.add(Dictionary.of(u, v));
        }
      }
    }

    edgesToDelete.forEach(dt -> graph.removeEdge(dt.getKey(), dt.getValue()));
  }

  private boolean hasAlternatePath(GraphNode<?> u, GraphNode<?> v, int depth) {
    final Dictionary<GraphNode<?>, GraphNode<?>> key = Dictionary.of(u, v);

    // At depth above 0 the result means plain reachability of v from u, so it is cached. At depth
    // 0 the direct edge is excluded, so the result differs and is neither read nor stored.
    if (depth > 0 && reachabilityCache.containsKey(key)) {
      return reachabilityCache.get(key);
    }

    final Set<GraphNode<?>> succ = graph.successors(u);

    // At depth 0 the direct edge u->v is skipped, because that is the edge under test.
    if (depth > 0 && succ.contains(v)) {
      return true;
    } else {
      for (GraphNode<?> w : graph.successors(u)) {
        if (hasAlternatePath(w, v, depth + 1)) {
          reachabilityCache.put(key, true);
          return true;
        }
      }
    }

    if (depth > 0) {
      reachabilityCache.put(key, false);
    }

    return false;
  }
}
