package de.cybenix.index2;

import java.util.Iterator;
import java.util.Set;

/**
 * Looks up the resources that share a resource's class representative.
 */
public interface ResourceClassLookup {

    /**
     * Returns the resources that share the class representative of the given resource.
     */
    Set<Long> getClassmates(long resourceId);

    /**
     * Like {@link #getClassmates(long)}, but returns an iterator instead of a set.
     */
    Iterator<Long> iterateClassmates(long resourceId);
}
