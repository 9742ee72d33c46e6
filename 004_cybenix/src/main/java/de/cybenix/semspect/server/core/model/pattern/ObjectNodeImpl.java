/*
 * Pattern node that names one concrete object, configured with a chained setter. It adds no
 * dossiers of its own and only forwards to its targets.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.StringJoiner;
import java.util.stream.Stream;

public class ObjectNodeImpl extends AbstractNode implements ObjectNode {

    /**
     * Null until setObjectId is called; PatternBuilder passes it straight to addEdge.
     */
    private Identifier objectId;

    public ObjectNodeImpl(Identifier nodeId) {
        super(nodeId);
    }

    @Override
    public Identifier getObjectId() {
        return objectId;
    }

    public ObjectNodeImpl setObjectId(Identifier objectId) {
        this.objectId = objectId;
        return self();
    }

    public ObjectNodeImpl self() {
        return this;
    }

    @Override
    public Object accept(PatternVisitor visitor) {
        return visitor.visitObjectNode(this);
    }

    @Override
    public Stream<Concept> streamDossiers() {
        // No category filter exists here, so the stream contains only what the targets yield,
        // recursively.
        return getTargets().flatMap(TreeStatePath::streamDossiers);
    }

    @Override
    public String toString() {
        // Relations are left out, so printing never touches the relations list, which may still be
        // null.
        return new StringJoiner(", ", ObjectNodeImpl.class.getSimpleName() + "[", "]")
            .add("id=" + getId())
            .add("objectId=" + getObjectId())
            .toString();
    }

    @Override
    public AbstractNode selfTyped() {
        return this.self();
    }
}
