/*
 * Missing-node exception whose message reads No such element followed by the node.
 */
package de.cybenix.semspect.server.core.error;

public class MissingNodeException extends NoSuchObjectException {

    public MissingNodeException(Object element) {
        super(element);
    }
}
