package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link FrontendConfigController} when no delegate bean is available.
 */
class FrontendConfigControllerFallback implements FrontendConfigApiDelegate {

    final FrontendConfigController controller;

    /**
     * Adds no operations, so each call falls through to the delegate default of 501.
     */
    FrontendConfigControllerFallback(FrontendConfigController controller) {
        this.controller = controller;
    }

}
