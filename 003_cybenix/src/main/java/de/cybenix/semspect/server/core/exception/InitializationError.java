/*
 * Plain java.lang.Error for a failed startup, separate from SemspectError, built from a message or
 * a cause.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class InitializationError extends Error {
    public InitializationError(String message) {
        super(message);
    }

    public InitializationError(Throwable cause) {
        super(cause);
    }
}
