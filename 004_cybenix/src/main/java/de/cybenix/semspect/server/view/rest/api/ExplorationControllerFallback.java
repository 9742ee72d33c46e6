package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link ExplorationController4} when no delegate bean is available.
 */
class ExplorationControllerFallback implements ExplorationApiDelegate2 {

    final ExplorationController4 controller;

    /**
     * Adds no operations, so rendering and resolving both fall through to the 501 defaults.
     */
    ExplorationControllerFallback(ExplorationController4 controller) {
        this.controller = controller;
    }

}
