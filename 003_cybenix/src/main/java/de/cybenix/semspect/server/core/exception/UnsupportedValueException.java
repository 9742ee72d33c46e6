package de.cybenix.semspect.server.core.exception;

/**
 * A value of a type that this code does not handle.
 */
public class UnsupportedValueException extends RuntimeException {

    public UnsupportedValueException(String message) {
        super(message);
    }
}
