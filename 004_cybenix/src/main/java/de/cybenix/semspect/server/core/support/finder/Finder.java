package de.cybenix.semspect.server.core.support.finder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Searches a collection of E1 for elements that match a probe of type E2.
 */
public interface Finder<E1, E2> {

    /**
     * Search for element in collection which matches the probe
     * @param collection collection of candidates
     * @param probe object to query for
     * @return first found element or nothing
     */
    Optional<E1> findFirst(Collection<E1> collection, E2 probe);

    /**
     * Search for all elements in collection which matches the probe
     * @param collection collection of candidates
     * @param probe object to query for
     * @return list of found candidates
     */
    List<E1> findAll(Collection<E1> collection, E2 probe);

    /**
     * The returned finder keeps a reference to this collection, so later searches see changes made
     * to it.
     */
    default BoundFinder<E1, E2> bind(Collection<E1> collection) {
        return new CollectionBoundFinder(this, collection);
    }
}
