/*
 * Rejects a server Configuration whose version differs from the version given at construction.
 * verify casts its argument to Configuration, so an argument of any other type fails with
 * ClassCastException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

public class ConfigVersionValidator implements ConfigurationValidator {
    private final long expectedVersion;

    public ConfigVersionValidator(long expectedVersion) {
        this.expectedVersion = expectedVersion;
    }

    public void checkVersion(Configuration configuration) {
        var configVersion = configuration.getVersion();
        // Only an exact match passes: with expected 3, both 2 and 4 throw.
        if (configVersion != expectedVersion) {
            throw new ConfigurationException("Incompatible configuration format version. Expected " + expectedVersion
                    + ". But was " + configVersion);

        }
    }

    @Override
    public void verify(Object obj) {
        checkVersion((Configuration) obj);
    }
}
