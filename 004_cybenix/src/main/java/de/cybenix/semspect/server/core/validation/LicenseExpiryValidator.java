/*
 * Asks the license check held by the context from ContextRegistry for its license. When that fails
 * with the core LicenseExpiredException wrapping the license module's LicenseExpiredException, it
 * throws a new core exception whose message gives the expiry date. For a server license, that
 * message also names the license file.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.context.ContextRegistry;

public class LicenseExpiryValidator implements Check {
    @Override
    public void verify() {
        var licenseAllowances = ContextRegistry.getInstance().getOrCreateSemSpect().getLicenseCheck();
        // Looked up before the license call because the server-license message needs the license
        // file.
        var licenseConfig = ContextRegistry.getInstance().getOrCreateSemSpect().getLicenseService();
        try {
            licenseAllowances.getLicense();
        } catch (de.cybenix.semspect.server.core.error.LicenseExpiredException e) {
            if (e.getCause() instanceof de.cybenix.semspect.server.license.errors.LicenseExpiredException luceneException) {
                var expiredOn = luceneException.getExpiredOn();
                if (licenseAllowances.hasServerLicense()) {
                    throw new de.cybenix.semspect.server.core.error.LicenseExpiredException(
                            "Server license expired on %s. License file: %s".formatted(expiredOn,
                                    licenseConfig.getLicenseFile()));
                } else {
                    throw new de.cybenix.semspect.server.core.error.LicenseExpiredException(
                            "Free license expired on %s".formatted(expiredOn));
                }
            } else {
                // Any other cause is rethrown unchanged.
                throw e;
            }
        }
    }
}
