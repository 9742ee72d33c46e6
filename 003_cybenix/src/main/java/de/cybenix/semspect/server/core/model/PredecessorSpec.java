/*
 * Holds the predecessor categories, relation, direction and an optional count of a predecessor
 * step, with no setters after creation.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Set;

import javax.annotation.Nullable;

public class PredecessorSpec
{
    private final Set<Category2> predecessors;
    private final TopRelation relation;
    private final Direction direction;
    /**
     * Boxed so it can be null when no count is given; unboxing the getter's null result to long
     * throws NullPointerException.
     */
    private final Long predecessorCount;

    private PredecessorSpec(Set<Category2> predecessors, TopRelation relation, Direction direction,
                            @Nullable Long predecessorCount)
    {
        // The set is stored as passed, so the caller's later changes show through getPredecessors.
        this.predecessors = predecessors;
        this.relation = relation;
        this.direction = direction;
        this.predecessorCount = predecessorCount;
    }

    public static PredecessorSpec create(Set<Category2> predecessors, TopRelation relation,
                                         Direction direction, @Nullable Long predecessorCount)
    {
        return new PredecessorSpec(predecessors, relation, direction, predecessorCount);
    }

    public Set<Category2> getPredecessors()
    {
        return predecessors;
    }

    public TopRelation getRelation()
    {
        return relation;
    }

    public Direction getDirection()
    {
        return direction;
    }

    public Long getPredecessorCount()
    {
        return predecessorCount;
    }
}
