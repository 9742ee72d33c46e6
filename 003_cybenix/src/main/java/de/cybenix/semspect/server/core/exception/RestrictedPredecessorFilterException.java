/*
 * TREE_STATE_INVALID, status 400, for a tree state that both restricts a group's predecessors and
 * filters on their count.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class RestrictedPredecessorFilterException extends TreeStateInvalidException {
    public RestrictedPredecessorFilterException() {
        super("Restricting the predecessors and applying a filter on the predecessor count of the same group is not allowed");
    }
}
