/*
 * Reports that a path is still used by custom categories or saved explorations, under PATH_LOCKED
 * (HTTP 423).
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.util.List;

public class PathLockedException extends FolderException {

	/**
	 * Both lists are stored as passed, not copied, so the getters return the caller's lists and a
	 * handler can report every construct that uses the path.
	 */
	private final List<CustomCategoryDefinitionDTO> customCategories;
	private final List<SavedExplorationDTO> savedExplorations;

	public PathLockedException(List<CustomCategoryDefinitionDTO> customCategories, List<SavedExplorationDTO> savedExplorations) {
		super(ErrorCode.PATH_LOCKED, "Path is used by other construct(s)");
		this.customCategories = customCategories;
		this.savedExplorations = savedExplorations;
	}

	public List<CustomCategoryDefinitionDTO> getCustomCategories() {
		return customCategories;
	}

	public List<SavedExplorationDTO> getSavedExplorations() {
		return savedExplorations;
	}
}
