package de.cybenix.semspect.server.core.exception;

/**
 * An expansion (of a node or object) that is not supported as asked.
 */
public class ExpansionException extends RuntimeException {

    public ExpansionException() {
        super();
    }

    public ExpansionException(String message) {
        super(message);
    }
}
