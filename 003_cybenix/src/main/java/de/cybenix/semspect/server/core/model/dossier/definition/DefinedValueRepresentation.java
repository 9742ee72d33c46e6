/*
 * Value representation that exposes the single key it is defined by.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

public interface DefinedValueRepresentation extends ValueRepresentation {
    UndefinableKey getDefinition();
}
