/*
 * Base for edges joining two graph nodes, a subject and an object; the endpoints can be replaced
 * later, but the complement flag is fixed at construction.
 */
package de.cybenix.semspect.store.query.edge;

import de.cybenix.semspect.store.core.query.node.GraphNode;

public abstract class BinaryEdge extends Edge {
    /**
     * ObjectPropertyEdge keeps a separate copy of this value in its own complemented field.
     */
    private final boolean complement;

    protected GraphNode subject;

    protected GraphNode object;

    public BinaryEdge(boolean complement, GraphNode subject, GraphNode object) {
        this.complement = complement;
        this.subject = subject;
        this.object = object;
    }

    public GraphNode getSubject() {
        return subject;
    }

    public void setSubject(GraphNode subject) {
        this.subject = subject;
    }

    public GraphNode getObject() {
        return object;
    }

    public void setObject(GraphNode object) {
        this.object = object;
    }

    public boolean isComplement() {
        return complement;
    }
}
