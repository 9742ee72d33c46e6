/*
 * Base for pattern nodes: keeps a fixed node identifier and a settable list of relations. It
 * builds its graph node by handing itself to a new TreeStateConverter on every getNodeResult call.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.List;
import java.util.stream.Stream;

public abstract class AbstractNode<T extends AbstractNode<T>> implements TreeStatePath {
    private final Identifier     nodeId;
    /**
     * Null until setRelations is called, so getRelations throws NullPointerException before then.
     */
    private       List<Relation> relations;

    AbstractNode(Identifier nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public Identifier getId() {
        return nodeId;
    }

    @Override
    public Node2 getNodeResult() {
        return new TreeStateConverter().toNode(this);
    }

    @Override
    public Stream<Relation> getRelations() {
        return relations.stream();
    }

    public AbstractNode<T> setRelations(List<Relation> relations) {
        this.relations = relations;
        // Returns the subclass instance from selfTyped so that setter chains keep the concrete
        // type.
        return selfTyped();
    }

    public abstract T selfTyped();
}
