/*
 * Fallback delegate for NodeController when no bean is injected; it overrides nothing.
 */
package de.cybenix.semspect.server.view.rest.api;

class NodeControllerForwarder implements DefaultApi {

    final NodeController controller;

    NodeControllerForwarder(NodeController controller) {
        this.controller = controller;
    }

}
