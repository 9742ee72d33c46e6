/*
 * Turns the loosely typed maps and lists that procedures receive into DTOs through one shared JSON
 * converter, and assembles category definition DTOs from individual arguments. createCategory and
 * createCategoryWithState both go through toTreeStateNode, so both reject an empty state.
 * createCategoryDefinition builds a definition with only id, label and description.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.error.EmptyTreeStateException;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;
import java.util.Map;

class ProcedureParamConverter {

	/**
	 * Created once when the class loads and shared by every conversion in this class.
	 */
	private static final BaseConverter converter = ConverterFactory.createJsonConverter();

	static TreeStateNodeDTO toTreeStateNode(Map<String, Object> state) {
		// The state is checked only for emptiness before the converter sees it.
		if (state.isEmpty()) {
			/* state cannot be empty */
			throw new EmptyTreeStateException();
		}
		return converter.convert(state, TreeStateNodeDTO.class);
	}

	static List<AbstractFilterDTO> toFilters(List<?> map) {
		// Filters go through FilterListTypeReference rather than a fixed target class.
		return converter.convert(map, new FilterListTypeReference());
	}

	static CategoryIdsDTO toCategoryIds(List<?> map) {
		return converter.convert(map, CategoryIdsDTO.class);
	}

	public static CustomCategoryDefinitionDTO createCategory(String label, String description, String nodeId,
			String frontendLanguage, List<String> dataLanguage, Map<String, Object> state) {
		// Passes a null id, so the resulting definition carries no id, but the state must still be
		// non-empty.
		return createCategoryWithState(null, label, description, nodeId, frontendLanguage, dataLanguage, state);
	}

	public static CustomCategoryDefinitionDTO createCategoryWithState(String id, String label, String description,
			String nodeId, String frontendLanguage, List<String> dataLanguage, Map<String, Object> state) {
		// The state is converted before the DTO is built, so an empty state fails with
		// EmptyTreeStateException before any field is set.
		var stateDTO = toTreeStateNode(state);
		return new CustomCategoryDefinitionDTO()
				.setId(id)
				.setLabel(label)
				.setDescription(description)
				.setNodeId(nodeId)
				.setLanguageConfigurationDTO(createLanguageConfig(frontendLanguage, dataLanguage))
				.setState(stateDTO);
	}

	public static CustomCategoryDefinitionDTO createCategoryDefinition(String id, String label, String description) {
		// No language configuration or state is set, unlike createCategoryWithState.
		return new CustomCategoryDefinitionDTO().setId(id).setLabel(label).setDescription(description);
	}

	public static LanguageConfigurationDTO createLanguageConfig(String frontendLanguage, List<String> dataLanguage) {
		return new LanguageConfigurationDTO().setFrontendLang(frontendLanguage).setDataLanguage(dataLanguage);
	}

	public static CategoryConfigDTO toCategoryConfig(Map<String, Object> map) {
		// RequestFactoryNeo4j calls this from a supplier passed to Memoize.lazy, not while the
		// session parameters are built.
		return converter.convert(map, CategoryConfigDTO.class);
	}
}
