/*
 * Resource-gone failure fixed to RESOURCE_GONE, status 410, with caller-supplied text.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class DeletedResourceException extends ResourceGoneException {
    public DeletedResourceException(String exceptionMessage) {
        super(ErrorCode.RESOURCE_GONE, exceptionMessage);
    }
}
