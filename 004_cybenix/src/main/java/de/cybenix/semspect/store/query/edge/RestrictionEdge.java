/*
 * Base for edges that restrict one graph node by an attribute node, such as a type label or a
 * filter annotation. Only the complement flag is set at construction; the restricted node and the
 * target start as null until their setters run, and the subclasses cast the target to their own
 * node kind.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.GraphNode;
import de.cybenix.semspect.store.core.query.node.attribute.AttributeNode;

public abstract class RestrictionEdge extends Edge {

    private GraphNode restrictedNode;

    private AttributeNode target;

    private boolean complemented;

    public RestrictionEdge(boolean complemented) {
        this.complemented = complemented;
    }

    @Override
    public String toString() {
        // Shows only the flag and the subclass name, not the nodes.
        return "RestrictionEdge{" +
                "complement=" + complemented +
                ", type=" + getClass().getSimpleName() +
                '}';
    }

    public GraphNode getRestrictedNode() {
        return restrictedNode;
    }

    public void setRestrictedNode(GraphNode restrictedNode) {
        this.restrictedNode = restrictedNode;
    }

    public boolean isComplemented() {
        return complemented;
    }

    public void setComplemented(boolean complemented) {
        this.complemented = complemented;
    }

    public AttributeNode getTarget() {
        return target;
    }

    public void setTarget(AttributeNode target) {
        this.target = target;
    }
}
