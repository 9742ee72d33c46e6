/*
 * Decides, as a visitor returning Boolean, whether an attribute term may hold an array value.
 * Terms backed by attribute types are answered type by type, and an undefined type counts as a
 * possible array. Literal, placeholder and empty terms never do. RelationHelper.buildPatterns
 * passes the result on when it builds order-by clauses.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.dossier.definition.AnyOfAttributeTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeTermVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.AttributeType;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.LiteralTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.PlaceholderTerm;
import de.cybenix.semspect.server.core.model.dossier.definition.WrappedAttributeTerm;
import de.cybenix.semspect.server.neo4japp.model.Neo4jAttributeType;

import org.tinylog.Logger;

/**
 * Resolves the term array check
 */
class ArrayTypeChecker implements AttributeTermVisitor<Boolean> {

    /**
     * Entry point: the term dispatches back to the check method for its concrete kind.
     */
    @Override
    public Boolean checkTerm(AttributeTerm term) {
        return term.accept(this);
    }

    @Override
    public Boolean checkWrapped(WrappedAttributeTerm wrappedDefinition) {
        return isArrayAttribute(wrappedDefinition.getAttributeType());
    }

    /**
     * True as soon as one listed type may be an array; an empty type list gives false, because
     * anyMatch on an empty stream is false.
     */
    @Override
    public Boolean checkAny(AnyOfAttributeTerm anyOf) {
        return anyOf.getAttributeTypes().stream()
                .anyMatch(this::isArrayAttribute);
    }

    /**
     * Literal, placeholder and empty terms are never reported as arrays.
     */
    @Override
    public Boolean checkLiteral(LiteralTerm filter) {
        return false;
    }

    @Override
    public Boolean checkPlaceholder(PlaceholderTerm placeholder) {
        return false;
    }

    @Override
    public Boolean checkEmpty(EmptyTerm empty) {
        return false;
    }

    /**
     * An undefined type answers true before any cast is tried, so an unknown type is treated as a
     * possible array.
     */
    boolean isArrayAttribute(AttributeType attr) {
        if(attr.isUndefined()) {
            Logger.debug("attribute type is undefined => attribute type might contain an array");
            return true;
        }
        // A defined type must be a Neo4jAttributeType. castTo is given a supplier of
        // UnsupportedQueryException for any other kind, and the answer is that type's isArray
        // flag.
        return attr.castTo(Neo4jAttributeType.class, () -> new UnsupportedQueryException("Only accepting attribute types " +
                " type" + Neo4jAttributeType.class + "." +
                " But type was " + attr.getClass())).isArray();
    }
}
