/*
 * Lookup failure adding nothing beyond the inherited element and default message.
 */
package de.cybenix.semspect.server.core.error;

public class SimpleLookupException extends ElementLookupException {
    public SimpleLookupException(Object element) {
        super(element);
    }
}
