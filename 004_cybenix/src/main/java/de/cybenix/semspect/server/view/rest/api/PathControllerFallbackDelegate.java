/*
 * Keeps the owning controller; PathController uses it when no PathsApiDelegate bean is injected.
 */
package de.cybenix.semspect.server.view.rest.api;

class PathControllerFallbackDelegate implements PathsApiDelegate {

    final PathController controller;

    PathControllerFallbackDelegate(PathController controller) {
        this.controller = controller;
    }
}
