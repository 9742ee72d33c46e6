/*
 * Base for gone-resource failures; the subclasses beside it pass RESOURCE_GONE.
 */
package de.cybenix.semspect.server.core.exception;

public class ResourceGoneException extends SemspectException {
    public ResourceGoneException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
