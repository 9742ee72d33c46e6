/*
 * Read access to a resource's class IDs, as a set or an iterator.
 */
package de.cybenix.index2;

import java.util.Iterator;
import java.util.Set;

public interface RepresentativeAccess {
    Set<Long> getClassSet(long resourceId);

    Iterator<Long> iterateClasses(long resourceId);
}
