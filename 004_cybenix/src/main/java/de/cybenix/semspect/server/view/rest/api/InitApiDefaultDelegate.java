package de.cybenix.semspect.server.view.rest.api;

/**
 * Delegate used by {@link InitApiController} when no delegate is injected.
 */
class InitApiDefaultDelegate implements InitApiDelegate {

    /**
     * Nothing is overridden, so calls get the InitApiDelegate defaults and a 501.
     */
    final InitApiController controller;

    InitApiDefaultDelegate(InitApiController controller) {
        this.controller = controller;
    }
}
