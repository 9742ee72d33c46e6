/*
 * Represents one constraint on an attribute as a DirectedTerm of subject, edge direction and
 * object, with the minus flag handed up to Constraint. copy and clone both produce a new filter
 * around a copy of the criterion, and equality combines Constraint's own check with the criterion.
 */
package de.cybenix.semspect.store.filter;

import java.util.Objects;

import de.cybenix.semspect.store.exploration.setting.edge.DirectedTerm;
import de.cybenix.semspect.store.report.model.EdgeDirection;

/**
 * Filter on an attribute criterion given by a subject, an edge direction and an object.
 */
public class AttributeFilter extends Constraint {

    /**
     * Subject, direction and object of the filtered attribute.
     */
    protected DirectedTerm criterion;

    public AttributeFilter(String subject, EdgeDirection direction, String object, boolean minus) {
        super(minus);
        this.criterion = new DirectedTerm(subject, direction, object);
    }

    public AttributeFilter(DirectedTerm criterion, boolean minus) {
        super(minus);
        this.criterion = criterion;
        this.minus = minus;
    }

    public DirectedTerm getCriterion() {
        return criterion;
    }

    public void setCriterion(DirectedTerm criterion) {
        this.criterion = criterion;
    }

    @Override
    public Constraint copy() {
        // Passes criterion.copy() instead of the field itself, and keeps the same minus flag.
        return new AttributeFilter(criterion.copy(), minus);
    }

    @Override
    protected String describe() {
        return ("%s %s %s")
                .formatted(getCriterion().getDirection(),
                        criterion.getSubject(),
                        criterion.getObject());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance such as ContainsFilter never equals a
        // plain AttributeFilter with the same criterion.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttributeFilter that = (AttributeFilter) o;
        return Objects.equals(criterion, that.criterion);
    }

    @Override
    public int hashCode() {
        // Uses only the criterion, which filters that are equal always share, so it stays
        // consistent with equals.
        return Objects.hash(criterion);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
