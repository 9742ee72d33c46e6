/*
 * Missing-edge exception whose message reads No such element followed by the edge.
 */
package de.cybenix.semspect.server.core.error;

public class MissingEdgeException extends NoSuchObjectException {

    public MissingEdgeException(Object element) {
        super(element);
    }
}
