package de.cybenix.semspect.store.query.graph.sets;

import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.query.QueryVertex;

import javax.annotation.Nullable;

/**
 * Decides which step of a walk from the center comes first: the step from the center to the
 * predecessor, so that the predecessor always hangs directly below the center.
 */
public class CenterPredecessorRule {

    private final GraphNode center;

    @Nullable
    private final GraphNode predecessor;

    public CenterPredecessorRule(GraphNode center, @Nullable GraphNode predecessor) {
        this.center = center;
        this.predecessor = predecessor;
    }

    /**
     * True for a step from the center to the predecessor; always false without a predecessor.
     */
    public boolean isFirst(QueryVertex from, QueryVertex to) {
        return predecessor != null && center.equals(from) && predecessor.equals(to);
    }
}
