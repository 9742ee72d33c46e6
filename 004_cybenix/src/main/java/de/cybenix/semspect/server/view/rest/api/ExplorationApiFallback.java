package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link ExplorationApi4} when no other delegate is supplied.
 */
class ExplorationApiFallback implements ExplorationApiDelegate2 {

    final ExplorationApi4 api;

    /**
     * Adds no operations, so both identifier endpoints answer 501 through it.
     */
    ExplorationApiFallback(ExplorationApi4 api) {
        this.api = api;
    }

}
