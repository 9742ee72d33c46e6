/*
 * Per-call adapter built by InitializationApi's default getter; it overrides nothing, so interface
 * defaults answer.
 */
package de.cybenix.semspect.server.view.rest.api;

class InitializationApiDelegateWrapper implements InitializationApiDelegate {
    final InitializationApi initializationApi;

    InitializationApiDelegateWrapper(InitializationApi api) {
        initializationApi = api;
    }
}
