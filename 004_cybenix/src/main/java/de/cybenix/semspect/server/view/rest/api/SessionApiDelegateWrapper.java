package de.cybenix.semspect.server.view.rest.api;

/**
 * Overrides nothing, so every call reaches the SessionApiDelegate defaults.
 */
class SessionApiDelegateWrapper implements SessionApiDelegate {
    final SessionApi sessionApi;

    SessionApiDelegateWrapper(SessionApi api) {
        sessionApi = api;
    }
}
