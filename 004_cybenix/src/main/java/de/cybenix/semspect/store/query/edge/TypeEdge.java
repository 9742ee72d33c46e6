/*
 * Restriction edge built for rdf:type triples; getTypeNode casts the target to LabelNode, so the
 * target must be one.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.attribute.LabelNode;

public class TypeEdge extends RestrictionEdge {

    public TypeEdge(boolean complement) {
        super(complement);
    }

    public LabelNode getTypeNode() {
        return (LabelNode) getTarget();
    }

    @Override
    public EdgeType getType() {
        return EdgeType.TYPE_EDGE;
    }
}
