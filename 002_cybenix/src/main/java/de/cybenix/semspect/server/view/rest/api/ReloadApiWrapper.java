package de.cybenix.semspect.server.view.rest.api;

/**
 * A wrapper implementing a delegate for the reload API.
 */
class ReloadApiWrapper implements ReloadApiDelegate {
    /**
     * Holds the API, but no delegate method is overridden, so calls reach the defaults.
     */
    final ReloadApi api;

    ReloadApiWrapper(final ReloadApi api) {
        this.api = api;
    }

}
