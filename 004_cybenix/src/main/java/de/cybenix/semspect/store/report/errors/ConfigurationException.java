/*
 * Unchecked exception built from a message alone or from a message and cause.
 */
package de.cybenix.semspect.store.report.errors;

public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String s) {
        super(s);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
