/*
 * Lookup failure that stores the key twice: once as the inherited element and once as lookupKey.
 */
package de.cybenix.semspect.server.core.error;

public class KeyLookupException extends ElementLookupException {

    private final Object lookupKey;

    public KeyLookupException(Object element) {
        super(element);
        lookupKey = element;
    }

    public Object getLookupKey() {
        return lookupKey;
    }
}
