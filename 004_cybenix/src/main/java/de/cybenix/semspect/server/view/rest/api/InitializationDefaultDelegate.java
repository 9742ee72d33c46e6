/*
 * Fallback delegate keeping its controller; overriding nothing, it answers through the interface
 * defaults, which return 501.
 */
package de.cybenix.semspect.server.view.rest.api;

class InitializationDefaultDelegate implements InitializationApiDelegate {
    final InitializationController initializationController;

    InitializationDefaultDelegate(InitializationController controller) {
        this.initializationController = controller;
    }
}
