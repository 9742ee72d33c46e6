/*
 * Not-found variant that keeps its own reference to the element; getElement2 returns the same
 * object as the inherited getElement.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class ElementNotFoundException extends DatabaseElementNotFoundException {
    private final Object element;

    public ElementNotFoundException(Object element) {
        super(element);
        this.element = element;
    }

    public Object getElement2() {
        return element;
    }
}
