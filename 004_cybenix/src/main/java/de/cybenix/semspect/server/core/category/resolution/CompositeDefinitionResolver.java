/*
 * Asks its resolvers in list order with the same properties and exclusions, and returns the first
 * non-empty result. Because the stream is lazy, later resolvers are not called once one succeeds.
 * An empty list yields an empty Optional.
 */
package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CompositeDefinitionResolver implements DefinitionResolver
{
    private final List<DefinitionResolver> resolvers;

    public CompositeDefinitionResolver(List<DefinitionResolver> resolvers) {
        this.resolvers = resolvers;
    }

    @Override
    public Optional<DossierPropertyDescriptor> resolveExcluding(Collection<DossierPropertyDescriptor> properties,
                                                                Set<DossierPropertyDescriptor> exclude) {
        // CategoryResolverFactory passes the resolvers nearest category first, so that category's
        // patterns take priority.
        return resolvers.stream()
                        .map(resolver -> resolver.resolveExcluding(properties, exclude))
                        .flatMap(Optional::stream)
                        .findFirst();
    }
}
