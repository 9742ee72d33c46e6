/*
 * Fallback ExampleRestApi that ExplorationController wraps around itself when no delegate bean is
 * injected.
 */
package de.cybenix.semspect.server.view.rest.api;

class DefaultApiDelegate implements ExampleRestApi {

    final ExplorationController controller;

    DefaultApiDelegate(ExplorationController controller) {
        this.controller = controller;
    }
}
