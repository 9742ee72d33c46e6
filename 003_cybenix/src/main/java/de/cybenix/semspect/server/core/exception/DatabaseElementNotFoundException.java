/*
 * Not-found signal built on java.util.NoSuchElementException, so it carries no ErrorCode or
 * status.
 */
package de.cybenix.semspect.server.core.exception;

import java.util.NoSuchElementException;

public class DatabaseElementNotFoundException extends NoSuchElementException {
    private final Object element;

    public DatabaseElementNotFoundException(Object element) {
        // The element's toString is quoted: 42 gives Database element "42" not found, and null
        // gives "null".
        super("Database element \"" + element + "\" not found");

        this.element = element;
    }

    public Object getElement() {
        return element;
    }
}
