/*
 * Base for request rejections that lets the subclass pick any ErrorCode and give either message
 * text or a wrapped cause.
 */
package de.cybenix.semspect.server.core.exception;

public class ClientRequestException extends SemspectException {

    public ClientRequestException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public ClientRequestException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
