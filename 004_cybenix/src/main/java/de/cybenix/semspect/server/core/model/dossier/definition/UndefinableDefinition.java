package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.utils.cast.Castable;

public interface UndefinableDefinition
    extends Castable {

    UndefinableDefinition UNDEFINED = new UndefinedDefinition();

    /**
     * Identity check against the single UNDEFINED instance; an equal-looking other object does not
     * count.
     */
    default boolean isUndefined() { return this == UNDEFINED; }

    /**
     * Whether filter values on this definition are plain text. Undefined definitions are treated
     * as strings.
     */
    default boolean isTextual() { return isUndefined(); }

}
