package de.cybenix.semspect.server.core.exception;

/**
 * A value that must be present is missing.
 */
public class MissingValueException extends RuntimeException {

    public MissingValueException() {
        super();
    }

    public MissingValueException(String message) {
        super(message);
    }
}
