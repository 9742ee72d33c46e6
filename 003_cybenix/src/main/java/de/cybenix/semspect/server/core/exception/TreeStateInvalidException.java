/*
 * TREE_STATE_INVALID, status 400, with caller text; it is the base for more specific tree-state
 * rejections.
 */
package de.cybenix.semspect.server.core.exception;

public class TreeStateInvalidException extends SemspectException {

    public TreeStateInvalidException(String message) {
        super(ErrorCode.TREE_STATE_INVALID, message);
    }
}
