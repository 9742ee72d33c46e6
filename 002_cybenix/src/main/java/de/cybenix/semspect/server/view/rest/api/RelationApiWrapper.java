package de.cybenix.semspect.server.view.rest.api;

/**
 * A wrapper implementing a delegate for the relation API.
 */
class RelationApiWrapper implements RelationApiDelegate {
    /**
     * Holds the API, but no delegate method is overridden, so every call reaches the defaults.
     */
    final RelationApi api;

    RelationApiWrapper(final RelationApi api) {
        this.api = api;
    }

}
