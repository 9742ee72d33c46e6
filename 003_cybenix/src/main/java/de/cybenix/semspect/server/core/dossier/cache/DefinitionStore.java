/*
 * Declares a scoped store that maps model nodes E to keyed values T. It also holds property
 * definitions that can be found by identifier or by name, with names, descriptions and label
 * values written per Text scope. Lookups that may miss return Optional, and the default methods
 * turn them into plain strings. copyForBase yields the same kind of store bound to another scope.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.cache.Cache;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.Keyed;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.label.Label;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface DefinitionStore<E extends ModelNode, T extends Keyed<E>> extends Cache, Module {

    Stream<PropertyDefinition> streamDefinitions(T value);
    Set<E> getKeys();
    T getValue(E node);
    void put(E node, T value);

    PropertyDefinition getByUrl(Identifier identifier);
    PropertyDefinition getByName(String label);
    void removeDefinition(PropertyDefinition identifier);
    void setByUrl(Identifier identifier, PropertyDefinition definition);

    Set<PropertyDefinition> getDefinitions();
    default String getDefinitionName(PropertyDefinition definition) {
        // Falls back to the definition's id as a string when findDefinitionName finds nothing.
        return findDefinitionName(definition).orElse(definition.getId().asString());
    }
    Optional<String> findDefinitionName(PropertyDefinition definition);
    <DT> void writeDefinitionValue(PropertyDefinition definition, Label<DT> label, Text scope, DT value);
    default String getDefinitionDescription(PropertyDefinition definition) {
        // Falls back to the empty string when there is no description, so callers never get null
        // from here.
        return findDefinitionDescription(definition).orElse("");
    }
    Optional<String> findDefinitionDescription(PropertyDefinition definition);
    <DT> void writeDefinitionSlot(PropertyDefinition definition, Label<DT> label, Text scope, DT value);

    DefinitionStore<E, T> copyForBase(Text text);
}
