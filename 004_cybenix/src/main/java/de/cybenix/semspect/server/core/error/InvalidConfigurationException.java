/*
 * Message-only variant of ConfigurationException, so it also maps to CONFIGURATION_ERROR.
 */
package de.cybenix.semspect.server.core.error;

public class InvalidConfigurationException extends ConfigurationException {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
