package de.cybenix.semspect.server.core.exception;

/**
 * A computation is started while it is running already.
 */
public class AlreadyRunningException extends RuntimeException {

    public AlreadyRunningException(String message) {
        super(message);
    }
}
