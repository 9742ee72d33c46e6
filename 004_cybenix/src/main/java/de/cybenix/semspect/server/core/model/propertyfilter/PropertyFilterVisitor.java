/*
 * Visitor over property filter kinds, with a generic result type.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

public interface PropertyFilterVisitor<O> {
    O visitRewritten(PropertyFilter rewritten);

    O visitEmpty(EmptyFilter input);

    O visitConjunction(AndFilter input);

    O visitValue(PropertyValueFilter input);

    O visitDefinitionSet(DefinitionSetFilter input);
}
