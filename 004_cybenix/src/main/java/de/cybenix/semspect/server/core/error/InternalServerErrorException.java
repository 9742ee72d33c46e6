/*
 * Tags either a cause or a message with the INTERNAL_SERVER_ERROR code.
 */
package de.cybenix.semspect.server.core.error;

public class InternalServerErrorException extends SemspectException {


    public InternalServerErrorException(Throwable cause) {
        super(ErrorCode.INTERNAL_SERVER_ERROR, cause);
    }

    public InternalServerErrorException(String msg) {
        super(ErrorCode.INTERNAL_SERVER_ERROR, msg);
    }
}
