/*
 * Holds the API but overrides nothing, so getLicense answers 501.
 */
package de.cybenix.semspect.server.view.rest.api;

class LicenseApiForwarder implements LicenseApiDelegate {

    final LicenseApi api;

    LicenseApiForwarder(LicenseApi api) {
        this.api = api;
    }

}
