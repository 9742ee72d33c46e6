/*
 * Restriction edge toward an annotation node; getFilterNode casts the target, so it throws unless
 * the target is null or an AnnotationNode.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.attribute.AnnotationNode;

public class FilterEdge extends RestrictionEdge {

    public FilterEdge(boolean complement) {
        super(complement);
    }

    public AnnotationNode getFilterNode() {
        return (AnnotationNode) getTarget();
    }


    @Override
    public EdgeType getType() {
        return EdgeType.FILTER_EDGE;
    }
}
