package de.cybenix.semspect.server.core.error;

/**
 * Generic wrapper for a data access exception that will not fit
 * into a more specific exception.
 */
public class DataAccessWrapperException extends DataAccessException {

    /**
     * Inherits DATA_ACCESS_FAILED (500). The message comes from cause.getMessage().
     */
    public DataAccessWrapperException(Throwable cause) {
        super(cause);
    }

    public DataAccessWrapperException(String message) {
        super(message);
    }
}
