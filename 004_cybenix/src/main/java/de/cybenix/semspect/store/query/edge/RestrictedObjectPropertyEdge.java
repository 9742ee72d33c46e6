/*
 * Object-property edge that can also carry a conjunctive predecessor count filter and an
 * aggregation constraint, either of which may be absent.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import java.util.Optional;

public class RestrictedObjectPropertyEdge extends ObjectPropertyEdge {

    /**
     * May be null, as EdgeBuilder passes null when no count condition was added; getValues wraps
     * it in an Optional.
     */
    private final ConjunctivePredecessorCountFilter values;

    /**
     * Null when none is given, in which case getAggregation returns an empty Optional.
     */
    private final Constraint aggregation;

    public RestrictedObjectPropertyEdge(GraphNode subject, String property, GraphNode object, boolean complement,
                                        ConjunctivePredecessorCountFilter values, Constraint aggregation) {
        super(subject, property, object, complement);
        this.values = values;
        this.aggregation = aggregation;
    }

    public Optional<ConjunctivePredecessorCountFilter> getValues() {
        return Optional.ofNullable(values);
    }

    public Optional<Constraint> getAggregation() {
        return Optional.ofNullable(aggregation);
    }


    @Override
    public EdgeType getType() {
        return EdgeType.RESTRICTED_OBJECT_PROPERTY_EDGE;
    }
}
