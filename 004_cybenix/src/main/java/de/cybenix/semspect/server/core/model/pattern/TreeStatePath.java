package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.stream.Stream;

/**
 * A node of an exploration pattern with its outgoing relations. Each node builds the graph node it
 * stands for.
 */
public interface TreeStatePath {

    Identifier getId();

    Node2 getNodeResult();

    Stream<Relation> getRelations();

    /**
     * The nodes that this node's relations lead to, in relation order.
     */
    default Stream<FilteredNode> getTargets() {
        return getRelations().map(Relation::getTarget);
    }

    boolean isGroup();

    /**
     * The categories of this node and of every node below it.
     */
    Stream<Concept> streamDossiers();

    <T> T accept(PatternVisitor<T> visitor);
}
