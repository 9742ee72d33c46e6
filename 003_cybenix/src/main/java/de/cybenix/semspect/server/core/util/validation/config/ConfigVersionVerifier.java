/*
 * Compares the format version of a server Configuration against the one it was built with and
 * rejects any mismatch with a ConfigurationErrorException.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

public class ConfigVersionVerifier implements ConfigurationVerifier {

    private final long version;

    public ConfigVersionVerifier(long version) {
        this.version = version;
    }

    public void checkVersion(Configuration config) {
        long configVersion = config.getVersion();
        // Any difference fails, higher or lower: expecting 3 and reading 4 throws just as reading
        // 2 would.
        if (configVersion != this.version) {
            throw new ConfigurationErrorException("Incompatible configuration format version. Expected " + this.version + ". But was " + configVersion);
        }
    }

    @Override
    public void verify(Object argument) {
        // An argument that is not a server Configuration fails with a ClassCastException.
        checkVersion((Configuration) argument);
    }
}
