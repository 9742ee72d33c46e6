/*
 * Filters an ID triple iterator, keeping triples whose subject passes startFilter and whose object
 * passes endFilter; a null filter accepts everything. It looks one match ahead into current, so
 * hasNext is only a null check.
 */
package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class RangeFilterIterator implements Iterator {

    private final Predicate<Long> startFilter, endFilter;
    private final Iterator<IdTriple> source;
    private final IdTriple reused = new IdTriple();
    private IdTriple current;

    public RangeFilterIterator(@Nullable Predicate<Long> startFilter,
                               @Nullable Predicate<Long> endFilter,
                               Iterator<IdTriple> source) {
        this.startFilter = startFilter;
        this.endFilter = endFilter;
        this.source = source;
        findNext();
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    public IdTriple nextRecord() {
        // The match is copied into the reused triple before findNext moves on. The same object is
        // returned on every call, so callers must copy it to keep it.
        reused.setAll(current.getSubject(), current.getPredicate(), current.getObject());
        findNext();
        return reused;
    }

    private void findNext() {
        current = null;
        while (source.hasNext()) {
            IdTriple toCheck = source.next();
            if ((startFilter == null || startFilter.test(toCheck.getSubject()))
                    && (endFilter == null || endFilter.test(toCheck.getObject()))) {
                current = toCheck;
                break;
            }
        }
    }

    @Override
    public Object next() {
        return nextRecord();
    }
}
