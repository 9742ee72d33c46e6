/*
 * Marks a model category that is also a tree node and castable; it shares the IN_NO_CATEGORY and
 * TOP identifiers and offers visitor entry points for NodeVisitor and ObjectVisitor.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.node.Node;
import de.cybenix.semspect.server.core.model.node.NodeVisitor;
import de.cybenix.utils.cast.Castable;

public interface Category2 extends Node, ModelNode, Castable {

    Identifier IN_NO_CATEGORY = ModelFactory.identifierOf("semspect::inNoCategory");

    Identifier TOP = ModelFactory.identifierOf("semspect::top");

    boolean isUncategorized();

    /**
     * Views this category as a Key through cast.
     */
    default Key asEntity() {
        return cast(Key.class);
    }

    boolean isGroup();

    <T> T acceptNodeVisitor(NodeVisitor<T> visitor);

    <T> T accept(ObjectVisitor<T> aVisitor);

    @Override
    Identifier getId();
}
