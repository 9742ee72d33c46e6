/*
 * Keeps the owning controller; ExplorationController2 uses it when Spring injects no other
 * delegate.
 */
package de.cybenix.semspect.server.view.rest.api;

class ControllerFallbackDelegate implements ExplorationApiDelegate {
    
    final ExplorationController2 controller;

    ControllerFallbackDelegate(ExplorationController2 controller) {
        this.controller = controller;
    }

}
