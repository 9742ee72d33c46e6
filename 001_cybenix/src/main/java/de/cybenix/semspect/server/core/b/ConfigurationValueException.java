/*
 * Configuration error created from a message only, with CONFIGURATION_ERROR inherited.
 */
package de.cybenix.semspect.server.core.b;

public class ConfigurationValueException extends ConfigurationException {
    public ConfigurationValueException(String message) {
        super(message);
    }
}
