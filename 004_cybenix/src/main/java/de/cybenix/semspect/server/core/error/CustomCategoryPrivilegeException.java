/*
 * Wraps a cause under INSUFFICIENT_PRIVILEGES_FOR_CUSTOM_CATEGORIES, an HttpStatusException code.
 */
package de.cybenix.semspect.server.core.error;

public class CustomCategoryPrivilegeException extends HttpStatusException {
    public CustomCategoryPrivilegeException(Throwable cause) {
        super(ErrorCode.INSUFFICIENT_PRIVILEGES_FOR_CUSTOM_CATEGORIES, cause);
    }
}
