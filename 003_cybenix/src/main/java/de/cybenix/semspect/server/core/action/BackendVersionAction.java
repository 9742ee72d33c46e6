/*
 * Reports the backend's version as a DTO, reading the implementation version recorded for the
 * package of MetricsAction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;

public class BackendVersionAction implements MetricsAction {

    public BackendVersionDTO buildBackendVersionDTO() {
        return new BackendVersionDTO() //
            .setBackendVersion(BackendVersionAction.backendVersion());
    }

    public static String backendVersion() {
        // The value is null when the package carries no implementation version; that case is
        // reported as the literal DEVELOPMENT.
        final String version = MetricsAction.class.getPackage().getImplementationVersion();
        if (version == null) {
            return "DEVELOPMENT";
        }
        return version;
    }

    @Override
    public BackendVersionDTO perform() {
        return buildBackendVersionDTO();
    }
}
