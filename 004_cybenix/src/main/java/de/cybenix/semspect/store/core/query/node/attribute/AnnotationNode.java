package de.cybenix.semspect.store.core.query.node.attribute;

import de.cybenix.semspect.store.filter.Constraint;

/**
 * The filter condition that a restricted node must satisfy.
 */
public class AnnotationNode extends AttributeNode {

    private final Constraint constraint;

    public AnnotationNode(Constraint constraint) {
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }
}
