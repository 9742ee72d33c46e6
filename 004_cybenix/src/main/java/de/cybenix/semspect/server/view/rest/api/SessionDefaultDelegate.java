package de.cybenix.semspect.server.view.rest.api;

/**
 * Overrides nothing, so every call reaches the SessionApi2 defaults.
 */
class SessionDefaultDelegate implements SessionApi2 {
    final SessionController sessionController;

    SessionDefaultDelegate(SessionController controller) {
        this.sessionController = controller;
    }
}
