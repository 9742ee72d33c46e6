package de.cybenix.semspect.store.query.graph.sets;

import com.google.common.graph.Network;

import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.query.QueryVertex;
import de.cybenix.semspect.store.query.edge.Edge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Walks a query graph breadth first from a start node. Every edge is handed over once, together
 * with the node it was reached from, so the walk spans a tree rooted at the start. The walk goes
 * on only through graph nodes; other vertices (labels, annotations) end a branch.
 */
public class NodeSets {

    private final Network<QueryVertex, Edge> network;

    private final GraphNode start;

    private final CenterPredecessorRule rule;

    public NodeSets(Network<QueryVertex, Edge> network, GraphNode start, CenterPredecessorRule rule) {
        this.network = network;
        this.start = start;
        this.rule = rule;
    }

    /**
     * Calls the consumer with (node reached from, edge) for each edge, nearest edges first. An edge
     * back to an already reached graph node is not handed over, so cycles are cut.
     */
    public void forEach(BiConsumer<QueryVertex, Edge> consumer) {
        Set<QueryVertex> reached = new HashSet<>();
        Set<Edge> handled = new HashSet<>();
        Deque<QueryVertex> queue = new ArrayDeque<>();
        reached.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            QueryVertex node = queue.poll();
            List<Edge> edges = new ArrayList<>(network.incidentEdges(node));
            // the rule's steps come first
            edges.sort((a, b) -> Boolean.compare(
                    !rule.isFirst(node, network.incidentNodes(a).adjacentNode(node)),
                    !rule.isFirst(node, network.incidentNodes(b).adjacentNode(node))));
            for (Edge edge : edges) {
                if (!handled.add(edge)) {
                    continue;
                }
                QueryVertex other = network.incidentNodes(edge).adjacentNode(node);
                if (other instanceof GraphNode && !other.equals(node)) {
                    if (!reached.add(other)) {
                        continue;
                    }
                    queue.add(other);
                }
                consumer.accept(node, edge);
            }
        }
    }
}
