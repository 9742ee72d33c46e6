/*
 * Unchecked wrapper for another throwable; without a message, the wrapped throwable's description
 * becomes the message.
 */
package de.cybenix.semspect.store.report.errors;

public class WrappingRuntimeException extends RuntimeException {

    public WrappingRuntimeException(Throwable throwable) {
        super(throwable);
    }

    public WrappingRuntimeException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
