/*
 * Subtype of DatabaseElementNotFoundException that adds nothing; it has the same message and
 * getElement.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class DatabaseElementMissingException extends DatabaseElementNotFoundException {
    public DatabaseElementMissingException(Object element) {
        super(element);
    }
}
