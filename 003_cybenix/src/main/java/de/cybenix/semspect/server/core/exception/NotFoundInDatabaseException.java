/*
 * Like ElementNotFoundException, it keeps its own reference to the element; getElement3 and
 * getElement return the same object.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class NotFoundInDatabaseException extends DatabaseElementNotFoundException {
    private final Object element;

    public NotFoundInDatabaseException(Object element) {
        super(element);
        this.element = element;
    }

    public Object getElement3() {
        return element;
    }
}
