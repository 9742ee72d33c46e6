package de.cybenix.semspect.server.view.rest.api;

/**
 * A stub implementing a delegate for the tree API.
 */
class TreeApiStub implements TreeApiDelegate {
    /**
     * Overrides nothing, so all four tree endpoints return the default 501.
     */
    final TreeApiController controller;

    TreeApiStub(final TreeApiController controller) {
        this.controller = controller;
    }

}
