/*
 * Key that may be undefined, marked by the shared UNDEFINED instance.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.utils.cast.Castable;

public interface UndefinableKey extends Castable {
    UndefinableKey UNDEFINED = new UndefinedKey();

    default boolean isUndefined() {
        // Identity check against the singleton.
        return this == UNDEFINED;
    }
}
