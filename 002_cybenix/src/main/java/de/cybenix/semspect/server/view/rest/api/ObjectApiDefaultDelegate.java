/*
 * Fallback delegate for ObjectApiController; it overrides nothing, so ObjectApiDelegate's own
 * defaults answer.
 */
package de.cybenix.semspect.server.view.rest.api;

class ObjectApiDefaultDelegate implements ObjectApiDelegate {
    final ObjectApiController controller;

    ObjectApiDefaultDelegate(ObjectApiController controller) {
        this.controller = controller;
    }
}
