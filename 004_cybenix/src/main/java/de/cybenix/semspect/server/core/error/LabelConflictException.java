/*
 * Reports CONFLICT when a custom category label is already taken. The offending definition is kept
 * for callers through getDefinition.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public class LabelConflictException extends GenericCodedException {

    private final CustomCategoryDefinitionDTO definition;

    public LabelConflictException(CustomCategoryDefinitionDTO definition) {
        super(ErrorCode.CONFLICT, "label already in use by another SemSpect label.");
        this.definition = definition;
    }

    public CustomCategoryDefinitionDTO getDefinition() {
        return definition;
    }
}
