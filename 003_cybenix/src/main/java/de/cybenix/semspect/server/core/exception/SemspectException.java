/*
 * Base runtime exception that pairs a message or a cause with an ErrorCode. getStatusCode and
 * getErrorKey read that code's two fields, so every subclass yields a status and a key.
 */
package de.cybenix.semspect.server.core.exception;

public class SemspectException extends RuntimeException {

    private final ErrorCode errorCode;

    @SuppressWarnings("MagicConstant")
    public SemspectException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * RuntimeException(cause) makes the message cause.toString(), or null for a null cause.
     */
    public SemspectException(ErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public SemspectException(ErrorCode errorCode, Throwable cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The constructors accept a null errorCode, but then this method and getErrorKey throw
     * NullPointerException.
     */
    public int getStatusCode() {
        return errorCode.statusCode;
    }

    public String getErrorKey() {
        return errorCode.key;
    }
}
