package de.cybenix.semspect.server.core.error;

/**
 * The server (a context or transaction) is in a state that does not allow the call.
 */
public class ServerStateException extends RuntimeException {

    public ServerStateException() {
        super();
    }

    public ServerStateException(String message) {
        super(message);
    }
}
