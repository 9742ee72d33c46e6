/*
 * Business error for a cyclic custom category definition, carrying the definitions passed in so a
 * handler can report them.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

import java.util.List;

public class CyclicCustomCategoryDefinitionException extends BusinessException {
    private final List<CustomCategoryDefinitionDTO> definitions;

    public CyclicCustomCategoryDefinitionException(List<CustomCategoryDefinitionDTO> definitions) {
        super(
            ErrorCode.CYCLIC_CUSTOM_CATEGORY_DEFINITION,
            "Defined path definition is cyclic"
        );
        // Keeps the reference the caller passed; getDefinitions returns that same list.
        this.definitions = definitions;
    }

    public List<CustomCategoryDefinitionDTO> getDefinitions() {
        return definitions;
    }
}
