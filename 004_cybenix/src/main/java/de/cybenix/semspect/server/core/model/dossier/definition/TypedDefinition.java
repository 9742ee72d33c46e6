package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;

/**
 * Any object definition that can be resolved to one type.
 *
 * @param <E> The type this property resolves to.
 */
public interface TypedDefinition<E extends Keyed> {

    /**
     * Identifier of the property; getVisitable returns the value it resolves to.
     */
    Identifier getPropertyId();

    E getVisitable();

}
