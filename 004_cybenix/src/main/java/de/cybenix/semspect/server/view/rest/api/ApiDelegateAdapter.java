/*
 * Adapts an ExplorationApi into the ExampleRestApi delegate that its default delegate() returns.
 */
package de.cybenix.semspect.server.view.rest.api;

class ApiDelegateAdapter implements ExampleRestApi {

    final ExplorationApi api;

    ApiDelegateAdapter(final ExplorationApi api) {
        this.api = api;
    }

}
