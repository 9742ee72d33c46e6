/*
 * Finds cycles in the property graph by depth-first search from each start node, following
 * sub-node links and, once per pair on the current route, a node's inverse link. path and
 * edgeTypes act as one stack for the current route: edgeTypes holds, for each path node, the kind
 * of edge taken out of it. visited holds exactly the nodes on path, so meeting a node already in
 * visited means the route has closed a loop. Each loop is walked backwards, split into two sides
 * by its inverse-of edges and stored as a Cycle. findCycles returns the accumulated list, and a
 * second call would append to it.
 */
package de.cybenix.classhierarchy;

import de.cybenix.a.k.log.LogContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class CycleDetector2 {
    private final Collection<PropertyNode> startNodes;
    private final List<PropertyNode> path = new LinkedList<>();
    private final List<EdgeType> edgeTypes = new LinkedList<>();
    private final List<Cycle> cycles = new ArrayList<>();
    private final Set<PropertyNode> visited = new UnifiedSet<>();
    private final Set<Long> seenPairs = new UnifiedSet<>();

    public CycleDetector2(Collection<PropertyNode> startNodes) {
        this.startNodes = startNodes;
    }

    protected List<Cycle> findCycles() {
        for (PropertyNode n : startNodes) {
            LogContext.current().info("=====================================================");
            LogContext.current().info("New start node");
            visit(n);
        }
        LogContext.current().info("=====================================================");
        return cycles;
    }

    private void visit(PropertyNode previous) {
        // add fails only when the node is already on the current path. Walking back from the end,
        // each inverse-of edge flips the side. For example, with path [A,B], edges [INVERSE_OF,
        // INVERSE_OF] and A revisited, B lands on the inverse side, A on the non-inverse side, and
        // the count is 2.
        if (!visited.add(previous)) {
            LogContext.current().info("Cycle detected");
            ListIterator<PropertyNode> nodeIterator = path.listIterator(path.size());
            ListIterator<EdgeType> edgeIterator = edgeTypes.listIterator(edgeTypes.size());
            List<PropertyNode> inverseNodes = new ArrayList<>();
            List<PropertyNode> nonInverseNodes = new ArrayList<>();
            boolean isInverseSide = false;
            int inverseCount = 0;
            while (nodeIterator.hasPrevious()) {

                if (edgeIterator.hasPrevious()) {
                    EdgeType type = edgeIterator.previous();
                    if (type.equals(EdgeType.INVERSE_OF)) {
                        inverseCount++;
                        isInverseSide = !isInverseSide;
                    }
                }

                PropertyNode next = nodeIterator.previous();
                if (isInverseSide) {
                    inverseNodes.add(next);
                } else {
                    nonInverseNodes.add(next);
                }
                // Stops at the earlier occurrence of the revisited node, so only the loop itself
                // is collected and path nodes before it are left out.
                if (next.equals(previous)) {
                    break;
                }
            }
            LogContext.current().info("Nodes on non-inverse side: " + nonInverseNodes.stream().map(PropertyNode::getFirstLabel).collect(Collectors.toList()));
            LogContext.current().info("Nodes on inverse side: " + inverseNodes.stream().map(PropertyNode::getFirstLabel).collect(Collectors.toList()));
            // An even count keeps the split. An odd count puts every node of the loop into the
            // non-inverse list and leaves the inverse list empty.
            if (inverseCount % 2 == 0) {
                LogContext.current().info("Even # of owl:inverseOf edges");
                cycles.add(new Cycle(nonInverseNodes, inverseNodes, inverseCount));
            } else {
                LogContext.current().info("Odd # of owl:inverseOf edges");
                nonInverseNodes.addAll(inverseNodes);
                cycles.add(new Cycle(nonInverseNodes, Collections.emptyList(), inverseCount));
            }
        } else {
            LogContext.current().info(previous.getFirstLabel());
            path.add(previous);
            // Pushed before the children so the edge leading into a child is on the stack when
            // that child closes a loop; it is popped again before the inverse step.
            edgeTypes.add(EdgeType.SUB_PROPERTY_OF);
            for (PropertyNode n : previous.getSubNodes()) {
                visit(n);
            }
            edgeTypes.remove(edgeTypes.size() - 1);
            Optional<PropertyNode> inverseOpt = previous.getInverse();
            if (inverseOpt.isPresent()) {
                PropertyNode inverse = inverseOpt.get();
                long pairKey = pairKey(previous, inverse);
                // pairKey is the same in both directions, so after stepping from p to its inverse
                // q, the step from q back to p is skipped. The key is removed after the visit, so
                // the limit holds only for the current path.
                if (seenPairs.add(pairKey)) {
                    edgeTypes.add(EdgeType.INVERSE_OF);
                    visit(inverse);
                    edgeTypes.remove(edgeTypes.size() - 1);
                    seenPairs.remove(pairKey);
                }
            }
            // Backtracking: visited and path shrink together, so this node can be entered again
            // along another route.
            visited.remove(previous);
            this.path.remove(this.path.size() - 1);
        }
    }

    /**
     * Orders the ids so the key does not depend on argument order, then packs the smaller one into
     * the high 32 bits. Ids 7 and 3 give (3 << 32) | 7 = 12884901895. Keys stay distinct only
     * while both ids lie in 0 to 2^32 - 1.
     */
    private long pairKey(PropertyNode a, PropertyNode b) {
        long low;
        long high;
        if (a.getId() < b.getId()) {
            low = a.getId();
            high = b.getId();
        } else {
            low = b.getId();
            high = a.getId();
        }
        return (low << 32) | high;
    }


}
