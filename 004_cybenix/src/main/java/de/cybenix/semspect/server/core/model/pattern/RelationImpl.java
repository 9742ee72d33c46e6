/*
 * Plain mutable relation filled in through chained setters, each of which returns this same
 * instance. Every object field is null and backpropagation is false until the matching setter is
 * called. Setting source or target here does not link back: the target's preceding relation must
 * be set on that node separately.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public class RelationImpl implements Relation {
    private TreeStatePath  source;
    private FilteredNode   target;
    private TopConcept     graphElement;
    private Direction      direction;
    private PropertyFilter propertyFilter;
    /**
     * Defaults to false when setBackpropagation is never called.
     */
    private boolean        backpropagation;

    @Override
    public TreeStatePath getSource() {
        return source;
    }

    @Override
    public FilteredNode getTarget() {
        return target;
    }

    @Override
    public Edge getDescription() {
        return null;
    }

    @Override
    public TopConcept getGraphElement() {
        return graphElement;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public PropertyFilter getPropertyFilter() {
        return propertyFilter;
    }

    @Override
    public boolean isBackpropagation() {
        return backpropagation;
    }

    @Override
    public <T> T accept(PatternVisitor<T> visitor) {
        // Dispatches to visitRelation.
        return visitor.visitRelation(this);
    }

    // region Builder

    public RelationImpl setBackpropagation(boolean backpropagation) {
        this.backpropagation = backpropagation;
        return this;
    }

    public RelationImpl setSource(TreeStatePath source) {
        this.source = source;
        return this;
    }

    public RelationImpl setTarget(FilteredNode target) {
        // The target is only stored here. PatternBuilder finds relations through
        // FilteredNode.getPrecedingRelation, so setPrecedingRelation must also be called on the
        // target.
        this.target = target;
        return this;
    }

    public RelationImpl setGraphElement(TopConcept graphElement) {
        this.graphElement = graphElement;
        return this;
    }

    public RelationImpl setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public RelationImpl setPropertyFilter(PropertyFilter propertyFilter) {
        this.propertyFilter = propertyFilter;
        return this;
    }
    // endregion
}
