/*
 * CONFLICT raised when a custom category's label collides with another label. The fixed message
 * omits the label, so the rejected definition is stored instead, as passed, and returned by
 * getDefinition.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

@SuppressWarnings("unused")
public class CustomCategoryConflictException extends ConflictException {
    private final CustomCategoryDefinitionDTO definition;

    public CustomCategoryConflictException(CustomCategoryDefinitionDTO definition) {
        super(ErrorCode.CONFLICT, "label already in use by another SemSpect label.");
        this.definition = definition;
    }

    public CustomCategoryDefinitionDTO getDefinition() {
        return definition;
    }
}
