/*
 * Configuration error built from either a message or a wrapped throwable; both go to
 * ConfigurationException unchanged.
 */
package de.cybenix.semspect.server.core.b;

public class ConfigurationCauseException extends ConfigurationException {
    public ConfigurationCauseException(String message) {
        super(message);
    }

    public ConfigurationCauseException(Throwable t) {
        super(t);
    }
}
