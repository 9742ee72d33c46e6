/*
 * Signals BACKEND_NOT_INITIALIZED, status 500, with either a fixed default message or text
 * supplied by the caller.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class BackendNotInitializedException extends SemspectException {
    public BackendNotInitializedException() {
        super(ErrorCode.BACKEND_NOT_INITIALIZED, "backend not initialized");
    }

    public BackendNotInitializedException(String message) {
        super(ErrorCode.BACKEND_NOT_INITIALIZED, message);
    }
}
