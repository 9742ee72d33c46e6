/*
 * Wraps a cause as INSUFFICIENT_PRIVILEGES_FOR_CUSTOM_CATEGORIES, status 403; the message is
 * cause.toString().
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class CustomCategoryPrivilegeException extends ClientRequestException {
    public CustomCategoryPrivilegeException(Throwable cause) {
        super(ErrorCode.INSUFFICIENT_PRIVILEGES_FOR_CUSTOM_CATEGORIES, cause);
    }
}
