/*
 * Combines resolvers by asking each in list order and returning the first non-empty answer. The
 * stream is lazy, so later resolvers are not asked after a hit, and an empty list gives empty.
 */
package de.cybenix.semspect.server.core.util.resolver;

import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ResolverChain implements Resolver {

    private final List<Resolver> resolvers;

    public ResolverChain(List<Resolver> resolvers) {
        this.resolvers = resolvers;
    }

    @Override
    public Optional<PropertyDefinition> resolve(Collection<PropertyDefinition> definitions) {
        return resolvers.stream()
                .map(resolver -> resolver.resolve(definitions))
                .flatMap(Optional::stream)
                .findFirst();
    }
}
