/*
 * Relation model node that recognises the top relation by exact comparison of its id text with
 * TOP_RELATION's text.
 */
package de.cybenix.semspect.server.core.model;

public interface TopRelation extends ModelNode {

    Identifier TOP_RELATION = ModelFactory.identifierOf("TOP_RELATION");

    default boolean isTop() {
        return isTopRelation(getId().asString());
    }

    static boolean isTopRelation(String v) {
        return TOP_RELATION.asString().equals(v);
    }
}
