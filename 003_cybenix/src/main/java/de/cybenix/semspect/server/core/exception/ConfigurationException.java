/*
 * Message-only configuration failure that inherits the CONFIGURATION_ERROR code.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class ConfigurationException extends ConfigurationErrorException {
    public ConfigurationException(String message) {
        super(message);
    }
}
