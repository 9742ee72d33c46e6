package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;

/**
 * Base of the actions that work on the saved explorations of a workspace; they run in
 * transactions of that store.
 */
public abstract class BaseAction {

    protected final SavedExplorationStore explorationStore;

    protected BaseAction(SavedExplorationStore explorationStore) {
        this.explorationStore = explorationStore;
    }
}
