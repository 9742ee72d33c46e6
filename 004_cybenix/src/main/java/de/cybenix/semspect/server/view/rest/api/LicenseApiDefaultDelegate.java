package de.cybenix.semspect.server.view.rest.api;

/**
 * Delegate used by {@link LicenseApiController} when no delegate is injected.
 */
class LicenseApiDefaultDelegate implements LicenseApiDelegate {

    /**
     * Nothing is overridden, so calls get the LicenseApiDelegate defaults and a 501.
     */
    final LicenseApiController controller;

    LicenseApiDefaultDelegate(LicenseApiController controller) {
        this.controller = controller;
    }
}
