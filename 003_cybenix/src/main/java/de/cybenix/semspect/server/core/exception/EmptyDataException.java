package de.cybenix.semspect.server.core.exception;

/**
 * Stored data to read is empty; readers may fall back to a default.
 */
public class EmptyDataException extends RuntimeException {

    public EmptyDataException() {
        super();
    }

    public EmptyDataException(String message) {
        super(message);
    }
}
