package de.cybenix.semspect.server.view.rest.api;

/**
 * Overrides nothing, so every call reaches the SessionApiDelegate defaults.
 */
class SessionDefaultDelegate implements SessionApiDelegate {
    final SessionController sessionController;

    SessionDefaultDelegate(SessionController controller) {
        this.sessionController = controller;
    }
}
