/*
 * Builds single and multi value definitions from undefinable definitions. The value type may be
 * passed as null.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.util.Collection;

import javax.annotation.Nullable;

public interface ValueDefinitionFactory {

    SingleValueDefinitionImpl<UndefinableDefinition> createSingleValue( UndefinableDefinition value, @Nullable DossierValueType valueType );

    /**
     * Any MultiValueDefinition this returns holds at least two values, because that constructor
     * rejects fewer.
     */
    MultiValueDefinition createMultiValue( Collection<UndefinableDefinition> values, @Nullable DossierValueType valueType );

}
