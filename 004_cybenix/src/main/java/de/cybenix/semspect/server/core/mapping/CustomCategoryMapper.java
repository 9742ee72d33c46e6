/*
 * Converts custom category DTOs into CategoryDefinition objects and uses the TreeStateMapper only
 * when a DTO carries a state. apply exposes the conversion as a generic CollectionConverter.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.CategoryDefinitionImpl;
import de.cybenix.semspect.server.core.model.treestate.TreeStateMapper;

/** Mapper for {@link CustomCategoryDefinitionDTO}. */
public class CustomCategoryMapper implements CollectionConverter {

	private final TreeStateMapper stateResolver;

	public CustomCategoryMapper(TreeStateMapper stateResolver) {
		this.stateResolver = stateResolver;
	}

	/** Converter: DTO to internal class. */
	public CategoryDefinition toCustomCategory(CustomCategoryDefinitionDTO dto) {
		// Without a state, no resolver function is handed over and the definition receives null
		// instead.
		if (dto.getState() == null) {
			return new CategoryDefinitionImpl(dto, null);
		} else {
			// The function reads the state from its own argument and maps it with stateResolver.
			// When it runs is up to CategoryDefinitionImpl.
			return new CategoryDefinitionImpl(dto, customCategoryDefinitionDTO -> {
				return stateResolver.map(customCategoryDefinitionDTO.getState());
			});
		}
	}

	@Override
	public Object apply(Object o) {
		// Unchecked cast: any argument that is not a CustomCategoryDefinitionDTO fails with
		// ClassCastException.
		return toCustomCategory((CustomCategoryDefinitionDTO) o);
	}
}
