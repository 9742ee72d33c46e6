/*
 * Action that returns the license DTO from the license allowances each time it executes; nothing
 * is cached here.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.semspect.server.core.license.LicenseAllowances;

public class LicenseFetchAction implements LicenseAction {
    private final LicenseAllowances licenseStore;

    /**
     * Package-private, so instances come only from code in this package.
     */
    LicenseFetchAction(LicenseAllowances licenseStore) {
        this.licenseStore = licenseStore;
    }

    public LicenseDTO fetchLicense() {
        return this.licenseStore.getLicense();
    }

    @Override
    public DataTransferObject execute() {
        return fetchLicense();
    }
}
