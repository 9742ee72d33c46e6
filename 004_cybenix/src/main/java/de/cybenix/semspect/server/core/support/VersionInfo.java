package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.action.BackendVersionAction;

public class VersionInfo {

    /**
     * Get the version of the backend application as defined in the manifest in deployment.
     * Returns DEVELOPMENT if the version can not be resolved.
     * @return      Version String
     */
    public static String getVersion() {
        // Read from the Implementation-Version manifest attribute; null when running from unpacked
        // classes.
        String version = BackendVersionAction.class.getPackage().getImplementationVersion();
        if (version == null) {
            version = "DEVELOPMENT";
        }
        return version;
    }
}
