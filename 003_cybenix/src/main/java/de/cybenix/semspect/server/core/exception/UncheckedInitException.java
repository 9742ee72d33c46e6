/*
 * Message-only RuntimeException with no ErrorCode, distinct from InitializationError.
 */
package de.cybenix.semspect.server.core.exception;

public class UncheckedInitException extends RuntimeException {
    public UncheckedInitException(String message) {
        super(message);
    }
}
