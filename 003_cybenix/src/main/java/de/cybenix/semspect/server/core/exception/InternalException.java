package de.cybenix.semspect.server.core.exception;

/**
 * An internal error: a case or type the server does not know.
 */
public class InternalException extends RuntimeException {

    public InternalException() {
        super();
    }

    public InternalException(String message) {
        super(message);
    }
}
