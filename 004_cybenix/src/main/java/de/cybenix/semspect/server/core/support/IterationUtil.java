/*
 * Consumes the iterator up to the first element equal to key; a null key throws.
 */
package de.cybenix.semspect.server.core.support;

import java.util.Iterator;

public class IterationUtil {
    public static <T> boolean contains(Iterator<T> iterator, T key) {
        while (iterator.hasNext()) {
            if (key.equals(iterator.next())) return true;
        }
        return false;
    }
}
