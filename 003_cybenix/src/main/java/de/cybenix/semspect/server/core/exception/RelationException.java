package de.cybenix.semspect.server.core.exception;

/**
 * A relation cannot be handled as asked.
 */
public class RelationException extends RuntimeException {

    public RelationException(String message) {
        super(message);
    }
}
