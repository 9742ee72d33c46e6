/*
 * Specializes DefinitionStore for TopRelation nodes and dossier definitions, where the definitions
 * of a value are a stored list; streamDefinitions streams whatever getDefinitionsFor returns.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.List;
import java.util.stream.Stream;

public interface GraphDefinitionStore extends DefinitionStore<TopRelation, DossierDefinition> {
    @Override
    default Stream<PropertyDefinition> streamDefinitions(DossierDefinition definition) {
        return getDefinitionsFor(definition).stream();
    }
    void setDefinitionsFor(DossierDefinition definition, List<PropertyDefinition> definitions);
    List<PropertyDefinition> getDefinitionsFor(DossierDefinition definition);
}
