/*
 * ConfigurationException that passes only a message to its superclass.
 */
package de.cybenix.semspect.server.core.error;

public class GenericException extends ConfigurationException {
    public GenericException(String message) {
        super(message);
    }
}
