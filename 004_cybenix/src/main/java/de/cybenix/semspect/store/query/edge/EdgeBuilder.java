/*
 * Collects the parts of a restricted object-property edge through chained calls and creates it in
 * build. The endpoints and predicate are fixed at construction; negation defaults to false and
 * aggregation to null, and each addConstraint call appends one predecessor count condition.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;
import de.cybenix.semspect.store.query.PredecessorCountCondition;

import java.util.ArrayList;
import java.util.List;

public class EdgeBuilder {

    protected GraphNode subject;
    protected GraphNode object;
    protected String predicate;

    protected boolean negated = false;
    protected Constraint aggregation = null;
    /**
     * Combined into one ConjunctivePredecessorCountFilter at build time; left empty, the edge gets
     * null and its getValues returns an empty Optional.
     */
    protected List<PredecessorCountCondition> constraints = new ArrayList<PredecessorCountCondition>();

    public EdgeBuilder(GraphNode subject, String predicate, GraphNode object) {
        this.subject = subject;
        this.object = object;
        this.predicate = predicate;
    }

    public EdgeBuilder withAggregation(Constraint aggregation) {
        this.aggregation = aggregation;
        return this;
    }

    public EdgeBuilder addConstraint(PredecessorCountCondition constraint) {
        constraints.add(constraint);
        return this;
    }

    public EdgeBuilder withNegation(boolean negation) {
        this.negated = negation;
        return this;
    }

    /**
     * Declared as ObjectPropertyEdge, but the result is always a RestrictedObjectPropertyEdge,
     * whose getType reports RESTRICTED_OBJECT_PROPERTY_EDGE.
     */
    public ObjectPropertyEdge build() {
        return
                new RestrictedObjectPropertyEdge(
                        subject,
                        predicate,
                        object,
                        negated,
                        constraints.isEmpty() ? null : new ConjunctivePredecessorCountFilter(constraints),
                        aggregation);
    }
}
