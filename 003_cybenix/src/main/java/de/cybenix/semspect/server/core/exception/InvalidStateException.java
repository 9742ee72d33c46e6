package de.cybenix.semspect.server.core.exception;

/**
 * An object is asked for something its current state does not hold (e.g. a pattern without a
 * variable name).
 */
public class InvalidStateException extends CoreException {

    public InvalidStateException(String message) {
        super(message);
    }
}
