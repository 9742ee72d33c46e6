package de.cybenix.semspect.server.view.rest.api;

/**
 * A wrapper implementing a delegate for the tree API.
 */
class TreeApiWrapper implements TreeApiDelegate {
    /**
     * Holds the API, but no delegate method is overridden, so calls reach the defaults.
     */
    final TreeApi api;

    TreeApiWrapper(final TreeApi api) {
        this.api = api;
    }

}
