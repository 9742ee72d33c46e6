package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.exception.EmptyStateException;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.Mappers;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;
import java.util.Map;

class DtoFactory {

	/**
	 * A single converter is shared by every conversion in this class.
	 */
	private static final ClientFactory converter = Mappers.clientFactory();

	static TreeStateNodeDTO toTreeStateNode(Map<String, Object> state) {
		// An empty state is rejected before conversion. A null state throws NullPointerException.
		if (state.isEmpty()) {
			/* state cannot be empty */
			throw new EmptyStateException();
		}
		return converter.convert(state, TreeStateNodeDTO.class);
	}

	static List<AbstractFilterDTO> toFilters(List<?> map) {
		// Filters go through FilterConverter rather than a fixed target class.
		return converter.convert(map, new FilterConverter());
	}

	static CategoryIdsDTO toCategoryIds(List<?> map) {
		return converter.convert(map, CategoryIdsDTO.class);
	}

	public static CustomCategoryDefinitionDTO createCategory(String label, String description, String nodeId,
			String frontendLanguage, List<String> dataLanguage, Map<String, Object> state) {
		// Categories created here always have a null id.
		return createCategoryWithState(null, label, description, nodeId, frontendLanguage, dataLanguage, state);
	}

	public static CustomCategoryDefinitionDTO createCategoryWithState(String id, String label, String description,
			String nodeId, String frontendLanguage, List<String> dataLanguage, Map<String, Object> state) {
		// The state is converted before the DTO is built, so an empty state fails with
		// EmptyStateException before any field is set.
		var stateDTO = toTreeStateNode(state);
		return new CustomCategoryDefinitionDTO()
				.setId(id)
				.setLabel(label)
				.setDescription(description)
				.setNodeId(nodeId)
				.setLanguageConfigurationDTO(createLanguageConfig(frontendLanguage, dataLanguage))
				.setState(stateDTO);
	}

	/**
	 * The result has no language configuration and no state.
	 */
	public static CustomCategoryDefinitionDTO createCategoryBasic(String id, String label, String description) {
		return new CustomCategoryDefinitionDTO().setId(id).setLabel(label).setDescription(description);
	}

	public static LanguageConfigurationDTO createLanguageConfig(String frontendLanguage, List<String> dataLanguage) {
		return new LanguageConfigurationDTO().setFrontendLang(frontendLanguage).setDataLanguage(dataLanguage);
	}

	public static CategoryConfigDTO toCategoryConfig(Map<String, Object> map) {
		return converter.convert(map, CategoryConfigDTO.class);
	}
}
