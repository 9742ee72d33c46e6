/*
 * RESOURCE_GONE, status 410, with caller text; it has the same shape as DeletedResourceException.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class MissingResourceException extends ResourceGoneException {
    public MissingResourceException(String exceptionMessage) {
        super(ErrorCode.RESOURCE_GONE, exceptionMessage);
    }
}
