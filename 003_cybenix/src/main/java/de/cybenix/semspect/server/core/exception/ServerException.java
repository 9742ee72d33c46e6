package de.cybenix.semspect.server.core.exception;

/**
 * An unexpected failure on the server side (a missing value, an unknown type, a failed query);
 * unchecked, so it may leave lambdas and stream pipelines.
 */
public class ServerException extends RuntimeException {

    public ServerException() {
        super();
    }

    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
