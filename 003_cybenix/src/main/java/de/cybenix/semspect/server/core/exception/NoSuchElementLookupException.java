/*
 * Subclass of NoSuchElementRuntimeException that adds nothing beyond the shared message.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class NoSuchElementLookupException extends NoSuchElementRuntimeException {
    public NoSuchElementLookupException(Object element) {
        super(element);
    }
}
