/*
 * Reports a cyclic custom category path under CYCLIC_CUSTOM_CATEGORY_DEFINITION (HTTP 423) and
 * keeps the definitions involved.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

import java.util.List;

public class CyclicCustomCategoryException extends FolderException {

    /**
     * Stored as given, not copied, so getDefinitions returns the caller's own list.
     */
    private final List<CustomCategoryDefinitionDTO> definitions;

    public CyclicCustomCategoryException(List<CustomCategoryDefinitionDTO> definitions) {
        super(ErrorCode.CYCLIC_CUSTOM_CATEGORY_DEFINITION, "Defined path definition is cyclic");
        this.definitions = definitions;
    }

    public List<CustomCategoryDefinitionDTO> getDefinitions() {
        return definitions;
    }
}
