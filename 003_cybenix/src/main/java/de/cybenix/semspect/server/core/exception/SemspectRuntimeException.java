/*
 * Message-only unchecked exception, separate from SemspectException and without an ErrorCode.
 */
package de.cybenix.semspect.server.core.exception;

public class SemspectRuntimeException extends RuntimeException {
    @SuppressWarnings("WeakerAccess")
    public SemspectRuntimeException(String message) {
        super(message);
    }
}
