/*
 * Category definition backed by a transfer object. String fields are read from the DTO on each
 * call, and ids are wrapped through FacetFactory.ofString when present. The relation type comes
 * from an optional function applied to the same DTO.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.relationtype.RelationType;
import de.cybenix.utils.common.function.CheckedFunction;

import java.util.Optional;

import javax.annotation.Nullable;

public class CustomCategoryDefinition implements CategoryDefinition {
	private final CustomCategoryDefinitionDTO                          dto;
	/**
	 * May be null; then no relation type is available, and toCategory fails with
	 * ConfigurationException.
	 */
	private final CheckedFunction<CustomCategoryDefinitionDTO, RelationType> relationTypeFunction;


	public CustomCategoryDefinition( final CustomCategoryDefinitionDTO dto,
	                                 @Nullable final CheckedFunction<CustomCategoryDefinitionDTO, RelationType> relationTypeFunction)
	{
		this.dto = dto;
		this.relationTypeFunction = relationTypeFunction;
	}


	@Override
	public Optional<String> getDescription() {
		return Optional.ofNullable( dto.getDescription());
	}


	@Override
	public Optional<String> getLabel() {
		return Optional.ofNullable( dto.getLabel());
	}


	@Override
	public Optional<Category2> getId() {
		// An absent DTO id stays an empty Optional; FacetFactory.ofString is only called for a
		// present value.
		return Optional.ofNullable( dto.getId())
		               .map( FacetFactory::ofString);
	}


	@Override
	public Optional<Category2> getDatabaseId() {
		return Optional.ofNullable( dto.getDatabaseId())
		               .map( FacetFactory::ofString);
	}


	@Override
	public Optional<RelationType> getRelationType() {
		// Runs the function again on every call, with nothing cached. A null result from the
		// function also yields an empty Optional.
		return Optional.ofNullable( relationTypeFunction)
		               .map( function -> function.apply( dto));
	}


	@Override
	public Optional<Category2> getNodeId() {
		return Optional.ofNullable( dto.getNodeId())
		               .map( FacetFactory::ofString);
	}


	@Override
	public CustomCategoryDefinitionDTO getDto() {
		return dto;
	}
}
