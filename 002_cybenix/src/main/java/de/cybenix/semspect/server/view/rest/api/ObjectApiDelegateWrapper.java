/*
 * Delegate built per call by ObjectApi.getDelegate(); it overrides nothing.
 */
package de.cybenix.semspect.server.view.rest.api;

class ObjectApiDelegateWrapper implements ObjectApiDelegate {
    final ObjectApi api;

    ObjectApiDelegateWrapper(ObjectApi api) {
        this.api = api;
    }
}
