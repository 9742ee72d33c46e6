package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves a caption/description property from a collection of property descriptors.
 */
public interface DefinitionResolver
{
    /**
     * Resolve a definition from a set of properties.
     */
    default Optional<DossierPropertyDescriptor> resolve(Collection<DossierPropertyDescriptor> properties) {

        // Passes an immutable empty set, so resolveExcluding implementations must only read
        // exclude, never change it.
        return resolveExcluding(properties, Set.of());
    }

    /**
     * Resolve a definition from a set of properties while excluding a set of properties.
     */
    Optional<DossierPropertyDescriptor> resolveExcluding(Collection<DossierPropertyDescriptor> properties,
                                                         Set<DossierPropertyDescriptor> exclude);
}
