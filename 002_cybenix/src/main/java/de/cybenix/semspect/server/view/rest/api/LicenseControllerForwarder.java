/*
 * Fallback delegate for LicenseController. It overrides nothing, so every request gets the
 * interface defaults.
 */
package de.cybenix.semspect.server.view.rest.api;

class LicenseControllerForwarder implements LicenseApiDelegate {

    final LicenseController controller;

    LicenseControllerForwarder(LicenseController controller) {
        this.controller = controller;
    }

}
