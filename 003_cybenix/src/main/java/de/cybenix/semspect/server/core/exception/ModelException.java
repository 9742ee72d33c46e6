package de.cybenix.semspect.server.core.exception;

/**
 * The data model or a tree state does not fit what the operation needs.
 */
public class ModelException extends RuntimeException {

    public ModelException() {
        super();
    }

    public ModelException(String message) {
        super(message);
    }
}
