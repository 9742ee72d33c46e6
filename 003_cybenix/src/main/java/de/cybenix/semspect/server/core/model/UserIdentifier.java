/*
 * isUnknownUser relies on the implementing class's equals against ModelFactory.UNKNOWN_USER.
 */
package de.cybenix.semspect.server.core.model;

public interface UserIdentifier extends Identifier {

    default boolean isUnknownUser() {
        return equals(ModelFactory.UNKNOWN_USER);
    }
}
