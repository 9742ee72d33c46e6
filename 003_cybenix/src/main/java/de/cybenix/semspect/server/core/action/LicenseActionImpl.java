/*
 * Returns the license held by the license provider as the action result; execute delegates to
 * loadLicense without further processing.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.semspect.server.core.license.LicenseProvider;

public class LicenseActionImpl implements LicenseAction
{
    private final LicenseProvider licenseService;

    LicenseActionImpl(LicenseProvider licenseService)
    {
        this.licenseService = licenseService;
    }

    /**
     * Asks the provider on every call; nothing is cached in this class.
     */
    public LicenseDTO loadLicense()
    {
        return licenseService
            .license();
    }

    @Override 
    public DataTransferObject execute() {
        return loadLicense();
    }
}
