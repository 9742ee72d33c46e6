/*
 * Fallback delegate that overrides nothing: getRequest() stays empty, so every operation returns
 * 501 without a body.
 */
package de.cybenix.semspect.server.view.rest.api;

class PathApiDefaultDelegate implements PathApiDelegate {
    final PathApiController controller;

    PathApiDefaultDelegate(PathApiController controller) {
        this.controller = controller;
    }
}
