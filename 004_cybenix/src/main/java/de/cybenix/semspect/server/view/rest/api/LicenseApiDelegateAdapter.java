package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate returned by a {@link LicenseApi} that does not provide its own.
 */
class LicenseApiDelegateAdapter implements LicenseApiDelegate {

    /**
     * Nothing is overridden, so calls get the LicenseApiDelegate defaults and a 501.
     */
    final LicenseApi api;

    LicenseApiDelegateAdapter(LicenseApi api) {
        this.api = api;
    }
}
