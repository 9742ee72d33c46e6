package de.cybenix.semspect.server.view.rest.api;

/**
 * Overrides nothing, so every call reaches the SessionApi2 defaults.
 */
class SessionApiDelegateWrapper implements SessionApi2 {
    final SessionApi sessionApi;

    SessionApiDelegateWrapper(SessionApi api) {
        sessionApi = api;
    }
}
