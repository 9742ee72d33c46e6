/*
 * UNAUTHORIZED, status 401, wrapping a cause whose toString becomes the message.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class UnauthorizedException extends ClientRequestException {
    public UnauthorizedException(Throwable cause) {
        super(ErrorCode.UNAUTHORIZED, cause);
    }
}
