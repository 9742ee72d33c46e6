package de.cybenix.semspect.server.view.rest.api;

/**
 * A stub implementing a delegate for the relation API.
 */
class RelationApiStub implements RelationApiDelegate {
    /**
     * Overrides nothing, so each endpoint returns the delegate's default 501 response.
     */
    final RelationApiController controller;

    RelationApiStub(final RelationApiController controller) {
        this.controller = controller;
    }

}
