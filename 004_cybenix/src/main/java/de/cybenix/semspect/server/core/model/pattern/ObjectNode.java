/*
 * Pattern node pinned to a single object identifier; it always counts as a group.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Identifier;

public interface ObjectNode extends TreeStatePath {
    @Override
    default boolean isGroup() {
        return true;
    }

    Identifier getObjectId();

    @Override
    <T> T accept(PatternVisitor<T> visitor);
}
