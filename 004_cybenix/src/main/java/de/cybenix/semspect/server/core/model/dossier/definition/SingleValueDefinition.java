/*
 * Value definition with exactly one undefinable value.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

public interface SingleValueDefinition
    extends DossierValueDefinition {

    UndefinableDefinition getSingleValue();

}
