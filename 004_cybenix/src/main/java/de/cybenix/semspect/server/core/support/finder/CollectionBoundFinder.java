/*
 * Holds a Finder together with one collection and forwards each lookup to it, so callers query by
 * probe alone; Finder.bind creates it.
 */
package de.cybenix.semspect.server.core.support.finder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

class CollectionBoundFinder implements BoundFinder {

    /**
     * Stored by reference, so later changes to the collection show up in later lookups.
     */
    final Collection collection;
    final Finder finder;

    CollectionBoundFinder(Finder finder, Collection collection) {
        this.finder = finder;
        this.collection = collection;
    }

    @Override
    public Optional findFirst(Object probe) {
        return finder.findFirst(collection, probe);
    }

    @Override
    public List findAll(Object probe) {
        return finder.findAll(collection, probe);
    }
}
