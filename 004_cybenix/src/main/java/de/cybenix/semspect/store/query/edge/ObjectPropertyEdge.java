/*
 * Binary edge labelled with a property URI between a subject graph node and an object graph node.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.GraphNode;

public class ObjectPropertyEdge extends BinaryEdge {

    private final String property;

    /**
     * Mirrors the flag given to the four-argument constructor; the three-argument constructor
     * leaves it false, matching the false it passes to BinaryEdge.
     */
    private boolean complemented = false;

    public ObjectPropertyEdge(GraphNode subject, String property, GraphNode object, boolean complement) {
        super(complement, subject, object);
        this.property = property;
        this.complemented = complement;
    }
    public ObjectPropertyEdge(GraphNode subject, String property, GraphNode object) {
        super(false, subject, object);
        this.property = property;
    }

    public String getProperty() {
        return property;
    }

    public boolean isComplemented() {
        return complemented;
    }

    @Override
    public EdgeType getType() {
        return EdgeType.OBJECT_PROPERTY_EDGE;
    }
}
