/*
 * Wraps a cause or a reason text under BAD_REQUEST, so getHttpCode reports 400.
 */
package de.cybenix.semspect.server.core.error;

public class BadRequestException extends SemspectException {

    public BadRequestException(Throwable cause) {
        super(ErrorCode.BAD_REQUEST, cause);
    }

    public BadRequestException(String reason) {
        super(ErrorCode.BAD_REQUEST, reason);
    }
}
