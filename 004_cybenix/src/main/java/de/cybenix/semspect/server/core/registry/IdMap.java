package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;

/**
 * An IdMap provides means to lookup the id value of a specific item.
 */
public interface IdMap<T> extends Module {

    /**
     * Retrieves the id value of the element.
     *
     * @param entry element to get the identifier for
     * @return identifier of the entry
     */
    long idOf(T entry);

    /**
     * Assigns an entry with the given id value.
     *
     * @param entry element to set the identifier for
     * @param id    id for the element
     */
    void assign(T entry, long id);

}
