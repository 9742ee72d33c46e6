/*
 * Lookup failure that keeps the element both as the inherited element and as lookupObject, using
 * the default quoted message.
 */
package de.cybenix.semspect.server.core.error;

public class ObjectLookupException extends ElementLookupException {

    private final Object lookupObject;

    public ObjectLookupException(Object element) {
        super(element);
        lookupObject = element;
    }

    public Object getLookupObject() {
        return lookupObject;
    }
}
