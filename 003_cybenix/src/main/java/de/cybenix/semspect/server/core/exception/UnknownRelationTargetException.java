/*
 * RelationException subtype that names the unrecognised relation target type in its message.
 */
package de.cybenix.semspect.server.core.exception;

public class UnknownRelationTargetException extends RelationException {
    public UnknownRelationTargetException(String type) {
        super("Unknown relation target type: " + type);
    }
}
