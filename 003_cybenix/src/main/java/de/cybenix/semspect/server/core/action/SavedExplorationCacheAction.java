/*
 * Keeps the SavedExplorationCache given at construction in a final field that subclasses reach as
 * repository.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;

public class SavedExplorationCacheAction {

    protected final SavedExplorationCache repository;

    public SavedExplorationCacheAction(SavedExplorationCache repository) {
        this.repository = repository;
    }
}
