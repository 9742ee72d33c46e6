/*
 * Declares a dictionary that accepts inserts and removals on top of IdSection's id lookups. Floor
 * and ceiling lookups throw UnsupportedDictionaryOperation unless an implementation overrides
 * them.
 */
package de.cybenix.dictionary.section;

import de.cybenix.dictionary.IdSection;
import de.cybenix.core.exception.UnsupportedDictionaryOperation;

import java.util.Iterator;

/**
 * Interface for mutable dictionary implementations.
 * Access methods are inherited from {@link IdSection}.
 */
public interface MutableDictionary extends IdSection {

    long insert(String string);

    void removeEntry(String string);

    void trim();

    void clear();

    boolean isEmpty();

    Iterator<String> stringIterator();

    long entryCount();

    default long ceilingIndexOf(String string) {
        throw new UnsupportedDictionaryOperation();
    }

    default long floorIndexOf(String string) {
        throw new UnsupportedDictionaryOperation();
    }

    @Override
    default long floorIdOf(Comparable entry) {
        // The cast to String means a non-String argument fails with ClassCastException before any
        // lookup.
        return floorIndexOf((String) entry);
    }

    @Override
    default long ceilingIdOf(Comparable entry) {
        return ceilingIndexOf((String) entry);
    }
}
