package de.cybenix.semspect.server.view.rest.api;

/**
 * Delegate used by {@link InfoApiController} when no delegate is injected.
 */
class InfoApiDefaultDelegate implements InfoApiDelegate {

    /**
     * Nothing is overridden, so calls get the InfoApiDelegate defaults and a 501.
     */
    final InfoApiController controller;

    InfoApiDefaultDelegate(InfoApiController controller) {
        this.controller = controller;
    }
}
