package de.cybenix.semspect.server.core.error;

/**
 * Exception type to be thrown if configurations cannot be loaded.
 */
public class ConfigurationLoadException extends ConfigurationException {

    /**
     * Inherits CONFIGURATION_ERROR (500); a load failure cannot carry a different status.
     */
    public ConfigurationLoadException(String message) {
        super(message);
    }

    public ConfigurationLoadException(Throwable cause) {
        super(cause);
    }
}
