package de.cybenix.utils.graph;

import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Removes all transitive arcs from a graph.
 *
 * <p>
 * An arc {@code n -> m} from a node {@code n} to a node {@code m} is transitively implied by some other path
 * between {@code n} to {@code m} iff there is a path {@code n -> ... -> m} that contains at least two edges.
 * </p>
 */
public class TransitiveReduction {
    private final Graph<?, ?, Vertex<?>, ?> graph;
    /**
     * Caches answers of nested calls, keyed by (from, to).
     */
    private final Map<Pair<Vertex<?>, Vertex<?>>, Boolean> reachabilityCache = CollectionUtils.newMap();
    /**
     * Nodes already entered below the top level of the current query.
     */
    private final Set<Vertex<?>> visited = new HashSet<>();

    public TransitiveReduction(Graph graph) {
        this.graph = graph;
    }

    /**
     * Removes all transitive edges from the given graph.
     */
    public void reduce() {
        // Edges are deleted only after all checks, so every check runs on the unreduced graph.
        Set<Pair<Vertex<?>, Vertex<?>>> toDelete = new HashSet<>();
        for (Vertex<?> vertexC : graph.getVertices()) {
            for (Vertex<?> vertexC2 : graph.successorSet(vertexC)) {
                // Depth 0 ignores the direct edge, so this is true only for a path of two or more
                // edges.
                if (isReachable(vertexC, vertexC2, 0)) {
                    toDelete.add(Pair.of(vertexC, vertexC2));
                }
            }
        }
        toDelete.forEach(pair -> graph.removeEdge(pair.key(), pair.value()));
    }

    /**
     * Returns whether the given node can be reached from a given source node by traversing only edges.
     *
     * @param from The node from which traversal should start.
     * @param to   The node that should be reached.
     * @param path The current depth on the path.
     * @return True iff the target can be reached. The method skips the first edge from the starting node.
     */
    private boolean isReachable(Vertex<?> from, Vertex<?> to, int path) {
        Pair<Vertex<?>, Vertex<?>> pair = Pair.of(from, to);
        // Depth 0 never reads the cache, because its answer excludes the direct edge and means
        // something different.
        if (path > 0 && reachabilityCache.containsKey(pair)) {
            return reachabilityCache.get(pair);
        }
        if (path == 0) {
            visited.clear();
        } else if (!visited.add(from)) {
            return false;
        }
        Set<Vertex<?>> adjecents = graph.successorSet(from);
        // Below the top level, a direct edge completes a path of at least two edges.
        if (path > 0 && adjecents.contains(to)) {
            return true;
        }
        for (Vertex adjecent : graph.successorSet(from)) {
            if (isReachable(adjecent, to, path + 1)) {
                reachabilityCache.put(pair, true);
                if (path == 0) {
                    // False answers cut short by already entered nodes are only valid when the query fails.
                    reachabilityCache.values().removeIf(reachable -> !reachable);
                }
                return true;
            }
        }
        // A false answer from depth 0 is not cached, since the direct edge it ignored may still
        // reach the target.
        if (path > 0) {
            reachabilityCache.put(pair, false);
        }
        return false;
    }
}
