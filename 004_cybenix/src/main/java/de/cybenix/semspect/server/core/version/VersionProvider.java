/*
 * Reports an optional build version, and the backend version from the package's manifest, which
 * falls back to DEVELOPMENT when no version is set.
 */
package de.cybenix.semspect.server.core.version;

import de.cybenix.semspect.server.core.action.BackendVersionAction;

import java.util.Optional;

public interface VersionProvider
{
    Optional<String> findBuildVersion();

    default String getBackendVersion()
    {
        var version = BackendVersionAction.class.getPackage().getImplementationVersion();
        if (version == null) return "DEVELOPMENT";
        return version;
    }
}
