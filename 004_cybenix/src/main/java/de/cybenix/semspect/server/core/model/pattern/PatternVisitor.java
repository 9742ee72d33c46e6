/*
 * Visitor over pattern elements, with one method for each element kind and a generic result type.
 */
package de.cybenix.semspect.server.core.model.pattern;

public interface PatternVisitor<T> {

    T visitAny(TreeStateNode2 node);

    T visitNode(TreeStatePath node);

    T visitObjectNode(ObjectNode node);

    T visitFilteredNode(FilteredNode node);

    T visitRelation(Relation r);
}
