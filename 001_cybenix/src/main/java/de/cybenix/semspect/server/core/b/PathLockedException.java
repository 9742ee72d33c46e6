/*
 * PATH_LOCKED business error stating that a path is used by other constructs; it carries the
 * referencing custom category definitions and saved explorations and exposes both through its
 * getters.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.util.List;

public class PathLockedException extends BusinessException {
    private final List<CustomCategoryDefinitionDTO> customCategoryDefinitions;
    private final List<SavedExplorationDTO> savedExplorations;

    public PathLockedException(
        List<CustomCategoryDefinitionDTO> customCategoryDefinitions,
        List<SavedExplorationDTO> savedExplorations
    ) {
        super(
            ErrorCode.PATH_LOCKED,
            "Path is used by other construct(s)"
        );
        // Both lists are stored as passed with no null check, so the getters return whatever the
        // caller supplied, null included.
        this.customCategoryDefinitions = customCategoryDefinitions;
        this.savedExplorations = savedExplorations;
    }

    public List<CustomCategoryDefinitionDTO> getCustomCategoryDefinitions() {
        return customCategoryDefinitions;
    }

    public List<SavedExplorationDTO> getSavedExplorations() {
        return savedExplorations;
    }
}
