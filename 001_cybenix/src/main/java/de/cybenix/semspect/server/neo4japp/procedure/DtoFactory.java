/*
 * Turns the raw maps and lists that procedures receive into DTOs, using one shared converter for
 * the structured values and setters for the flat category fields. createCategory and
 * createCategoryWithState both go through toTreeState, so every full category definition needs a
 * non-empty tree state, while createCategorySummary builds one with only id, label and
 * description.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.conversion.json.ConfigRendererFactory;
import de.cybenix.semspect.server.core.conversion.json.DtoConverter;
import de.cybenix.semspect.server.core.b.MissingStateException;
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
     * Created once when the class loads and shared by every conversion here.
     */
    private static final DtoConverter converter = ConfigRendererFactory.createDtoConverter();

    static TreeStateNodeDTO toTreeState(Map<String, Object> state) {
        // An empty state map has no tree to convert, so it fails with MissingStateException before
        // the converter runs.
        if (state.isEmpty()) {
            throw new MissingStateException();
        }
        return converter.convert(state, TreeStateNodeDTO.class);
    }

    static List<AbstractFilterDTO> toFilters(List<?> filters) {
        // A plain class literal would lose the list's element type; the type reference tells the
        // converter to build AbstractFilterDTO elements.
        return converter.convert(filters, new FilterListTypeReference());
    }

    static CategoryIdsDTO toCategoryIds(List<?> objects) {
        return converter.convert(objects, CategoryIdsDTO.class);
    }

    public static CustomCategoryDefinitionDTO createCategory(String label,
                                                             String description,
                                                             String nodeId,
                                                             String frontEndLang,
                                                             List<String> dataLanguages,
                                                             Map<String, Object> state) {
        // Passes a null id; the description argument arrives in the parameter named type, which
        // becomes the DTO's description.
        return createCategoryWithState(null, label, description, nodeId, frontEndLang, dataLanguages, state);
    }

    public static CustomCategoryDefinitionDTO createCategoryWithState(String id,
                                                                      String label,
                                                                      String type,
                                                                      String nodeId,
                                                                      String frontEndLang,
                                                                      List<String> dataLanguages,
                                                                      Map<String, Object> state) {
        // Converted before the DTO is built, so an empty state aborts the whole creation.
        TreeStateNodeDTO treeState = toTreeState(state);
        return new CustomCategoryDefinitionDTO()
                .setId(id)
                .setLabel(label)
                .setDescription(type)
                .setNodeId(nodeId)
                .setLanguageConfigurationDTO(toLanguageConfig(frontEndLang, dataLanguages))
                .setState(treeState);
    }

    /**
     * Leaves state, node id and language configuration unset.
     */
    public static CustomCategoryDefinitionDTO createCategorySummary(String id, String label, String description) {
        return new CustomCategoryDefinitionDTO()
                .setId(id)
                .setLabel(label)
                .setDescription(description);
    }

    /**
     * Both language values are set as given; no defaults are filled in.
     */
    public static LanguageConfigurationDTO toLanguageConfig(String frontEndLang, List<String> dataLanguages) {
        return new LanguageConfigurationDTO()
                .setFrontendLang(frontEndLang)
                .setDataLanguage(dataLanguages);
    }

    /**
     * RequestFactoryNeo4j wraps this call in a LazyValue, so the conversion runs when that value
     * is read rather than when the parameters are built.
     */
    public static CategoryConfigDTO toCategoryConfig(Map<String, Object> config) {
        return converter.convert(config, CategoryConfigDTO.class);
    }
}
