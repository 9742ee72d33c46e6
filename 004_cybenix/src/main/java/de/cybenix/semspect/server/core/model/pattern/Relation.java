/*
 * Directed link in a pattern from any path source to a filtered target. It carries a graph
 * element, a direction, a property filter and a backpropagation flag, and dispatches to
 * visitRelation.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public interface Relation {
    TreeStatePath getSource();

    /**
     * Always a FilteredNode, which matches FilteredNode being the type that holds a preceding
     * relation.
     */
    FilteredNode getTarget();

    Edge getDescription();

    TopConcept getGraphElement();

    Direction getDirection();

    PropertyFilter getPropertyFilter();

    boolean isBackpropagation();

    <T> T accept(PatternVisitor<T> visitor);
}
