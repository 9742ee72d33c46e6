/*
 * Root of the configuration failures below it; each constructor sets CONFIGURATION_ERROR, status
 * 500, from either a message or a cause.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ConfigurationErrorException extends SemspectException {
    public ConfigurationErrorException(String message) {
        super(ErrorCode.CONFIGURATION_ERROR, message);
    }

    public ConfigurationErrorException(Throwable cause) {
        super(ErrorCode.CONFIGURATION_ERROR, cause);
    }
}
