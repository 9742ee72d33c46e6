package de.cybenix.semspect.server.core.exception;

/**
 * The code reached a case it does not handle (an unknown mode, direction or order).
 */
public class UnexpectedStateException extends CoreException {

    public UnexpectedStateException() {
        super();
    }

    public UnexpectedStateException(String message) {
        super(message);
    }

    public UnexpectedStateException(Object unexpected) {
        super("Unexpected value: " + unexpected);
    }
}
