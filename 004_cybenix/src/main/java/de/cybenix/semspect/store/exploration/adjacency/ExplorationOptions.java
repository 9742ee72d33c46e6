package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.semspect.store.exploration.traversal.Direction;

import java.util.Set;

import org.eclipse.rdf4j.model.IRI;

/**
 * The connections found between a start and an end class through one property: the traversal
 * direction, the property id, the edge keys found and the neighbour index holding them.
 */
public class ExplorationOptions {

    private final IRI start;
    private final IRI end;
    private final Direction traversal;
    private final long predicateId;
    private final Set<Long> edgeKeys;
    private final NeighbourIndex neighbourIndex;

    public ExplorationOptions(IRI start, IRI end, Direction traversal, long predicateId, Set<Long> edgeKeys,
                              NeighbourIndex neighbourIndex) {
        this.start = start;
        this.end = end;
        this.traversal = traversal;
        this.predicateId = predicateId;
        this.edgeKeys = edgeKeys;
        this.neighbourIndex = neighbourIndex;
    }

    public Direction getTraversal() {
        return traversal;
    }

    public long getPredicateId() {
        return predicateId;
    }

    public NeighbourIndex getNeighbourIndex() {
        return neighbourIndex;
    }
}
