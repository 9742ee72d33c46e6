/*
 * Filter that accepts only the definitions in a given list, and only the properties those
 * definitions point to. The property set is derived once in the constructor, so later changes to
 * the list are not reflected in it.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DefinitionListFilter implements DefinitionFilter {

    /**
     * Kept as given; acceptsDefinition scans it with the elements' equals.
     */
    private final List<PropertyDefinition> definitions;

    private final Set<DossierProperty> properties;

    public DefinitionListFilter(List<PropertyDefinition> definitions) {
        this.definitions = definitions;
        // Collapses duplicates, e.g. two definitions with the same property give one entry.
        this.properties = definitions.stream()
                                     .map(PropertyDefinition::getProperty)
                                     .collect(Collectors.toSet());
    }

    @Override
    public boolean acceptsDefinition(PropertyDefinition definition) {
        return definitions.contains(definition);
    }

    @Override
    public boolean acceptsProperty(DossierProperty property) {
        return properties.contains(property);
    }
}
