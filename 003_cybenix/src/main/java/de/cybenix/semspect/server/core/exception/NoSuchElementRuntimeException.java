/*
 * Unchecked not-found without an ErrorCode; element 7 gives the message "No such element: 7".
 */
package de.cybenix.semspect.server.core.exception;

public class NoSuchElementRuntimeException extends RuntimeException {
    public NoSuchElementRuntimeException(Object element) {
        super("No such element: " + element);
    }
}
