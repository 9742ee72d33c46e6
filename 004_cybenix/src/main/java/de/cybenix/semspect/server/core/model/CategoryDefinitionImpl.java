/*
 * Implements CategoryDefinition on top of a CustomCategoryDefinitionDTO. Each nullable DTO field
 * becomes an Optional, and raw id values become Identifiers via ModelFactory.identifierOf. The
 * backend tree is not stored; it is built from the DTO by the optional mapper each time it is
 * requested.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.utils.match.ComposableFunction;

import java.util.Optional;

import javax.annotation.Nullable;

public class CategoryDefinitionImpl implements CategoryDefinition {

   private final CustomCategoryDefinitionDTO dto;

   /**
    * May be null. In that case getBackend is empty, and toCategory throws ServerError.
    */
   private final ComposableFunction<CustomCategoryDefinitionDTO, TreeStateNode2> mapper;

   public CategoryDefinitionImpl(final CustomCategoryDefinitionDTO dto,
                                 @Nullable final ComposableFunction<CustomCategoryDefinitionDTO, TreeStateNode2> mapper) {
      this.dto = dto;
      this.mapper = mapper;
   }

   @Override
   public Optional<String> getDescription() {
      return Optional.ofNullable(dto.getDescription());
   }

   @Override
   public Optional<String> getLabel() {
      return Optional.ofNullable(dto.getLabel());
   }

   @Override
   public Optional<Identifier> getId() {
      // A null DTO id yields an empty Optional instead of an identifier.
      return Optional.ofNullable(dto.getId()).map(ModelFactory::identifierOf);
   }

   @Override
   public Optional<Identifier> getDatabaseId() {
      return Optional.ofNullable(dto.getDatabaseId()).map(ModelFactory::identifierOf);
   }

   @Override
   public Optional<TreeStateNode2> getBackend() {
      // Applies the mapper to the DTO on every call. The result is not cached, so each call
      // repeats the mapping work.
      return Optional.ofNullable(mapper).map(m -> m.apply(dto));
   }

   @Override
   public Optional<Identifier> getNodeId() {
      return Optional.ofNullable(dto.getNodeId()).map(ModelFactory::identifierOf);
   }

   @Override
   public CustomCategoryDefinitionDTO getDto() {
      return dto;
   }
}
