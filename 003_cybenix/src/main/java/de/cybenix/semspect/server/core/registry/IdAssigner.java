package de.cybenix.semspect.server.core.registry;

/**
 * Assigns numeric ids to elements and looks them up again.
 */
public interface IdAssigner<T> {

    /**
     * The id assigned to the element; fails for an element without one.
     */
    long idOf(T element);

    void assign(T element, long id);
}
