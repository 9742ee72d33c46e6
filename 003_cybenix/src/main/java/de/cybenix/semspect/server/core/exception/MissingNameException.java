package de.cybenix.semspect.server.core.exception;

/**
 * A name (e.g. the variable of a pattern) is needed but was never set.
 */
public class MissingNameException extends InvalidStateException {

    public MissingNameException(String message) {
        super(message);
    }
}
