package de.cybenix.semspect.server.core.exception;

/**
 * An error inside the core that no client request caused: a state the code does not expect.
 */
public class CoreException extends RuntimeException {

    public CoreException() {
        super();
    }

    public CoreException(String message) {
        super(message);
    }
}
