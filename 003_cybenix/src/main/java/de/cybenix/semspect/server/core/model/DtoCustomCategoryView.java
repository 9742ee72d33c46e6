/*
 * Backs CustomCategoryView with a CustomCategoryDefinitionDTO: each getter reads the DTO afresh,
 * turning null fields into empty Optionals and string ids into Identifiers, and resolution is
 * handed to an optional resolver function.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.utils.conditional.ChainableFunction;

import java.util.Optional;

import javax.annotation.Nullable;

public class DtoCustomCategoryView implements CustomCategoryView
{

    private final CustomCategoryDefinitionDTO dto;
    /**
     * May be null, in which case getResolvedDefinition is always empty and resolveDefinition
     * always throws.
     */
    private final ChainableFunction<CustomCategoryDefinitionDTO, TreeLookup> resolver;

    public DtoCustomCategoryView(CustomCategoryDefinitionDTO dto,
                                 @Nullable ChainableFunction<CustomCategoryDefinitionDTO, TreeLookup> resolver)
    {

        this.dto = dto;
        this.resolver = resolver;
    }

    @Override
    public Optional<String> getDescription()
    {
        return Optional.ofNullable(dto.getDescription());
    }

    @Override
    public Optional<String> getLabel()
    {
        return Optional.ofNullable(dto.getLabel());
    }

    @Override
    public Optional<Identifier> getId()
    {
        // Each call builds a new Identifier through ModelFactory.identifierOf, so repeated results
        // are equal but not the same object.
        return Optional.ofNullable(dto.getId())
                       .map(ModelFactory::identifierOf);
    }

    @Override
    public Optional<Identifier> getDatabaseId()
    {
        return Optional.ofNullable(dto.getDatabaseId())
                       .map(ModelFactory::identifierOf);
    }

    @Override
    public Optional<TreeLookup> getResolvedDefinition()
    {
        // Applies the resolver on every call without caching; a null result from the resolver also
        // yields an empty Optional.
        return Optional.ofNullable(resolver)
                       .map(fn -> fn.apply(dto));
    }

    @Override
    public Optional<Identifier> getNodeId()
    {
        return Optional.ofNullable(dto.getNodeId())
                       .map(ModelFactory::identifierOf);

    }

    @Override
    public CustomCategoryDefinitionDTO getDto()
    {
        return dto;
    }
}
