package de.cybenix.semspect.server.view.rest.api;

/**
 * A stub implementing a delegate for the reload API.
 */
class ReloadApiStub implements ReloadApiDelegate {
    /**
     * Overrides nothing, so both reload endpoints return the default 501.
     */
    final ReloadApiController controller;

    ReloadApiStub(final ReloadApiController controller) {
        this.controller = controller;
    }

}
