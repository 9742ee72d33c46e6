/*
 * A NoSuchElementException that also keeps the looked-up element. The one-argument constructor
 * builds a message quoting the element's string form.
 */
package de.cybenix.semspect.server.core.error;

import java.util.NoSuchElementException;

public class ElementLookupException extends NoSuchElementException {

    private final Object element;

    public ElementLookupException(Object element, String message) {
        super(message);
        this.element = element;
    }

    public ElementLookupException(Object element) {
        this(element, "Database element \"" + element + "\" not found");
    }

    public Object getElement() {
        return element;
    }
}
