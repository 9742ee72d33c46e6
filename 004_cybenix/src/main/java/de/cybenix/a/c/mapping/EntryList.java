/*
 * Keeps values in insertion order, each with a long count; long indexes are cast to int list
 * positions.
 */
package de.cybenix.a.c.mapping;

import java.util.ArrayList;
import java.util.List;

public class EntryList<E> {

    final List entries;

    public EntryList(long size) {
        // The size only sets the initial list capacity, so it must fit an int.
        if (size > Integer.MAX_VALUE)
            throw new IllegalArgumentException("This mapping class does not support more than 2G entries");
        entries = new ArrayList((int) size);
    }

    public void add(E e) {
        entries.add(new Entry(this, e));
    }

    public void setCount(long entry, long count) {
        ((Entry) entries.get((int) entry)).count = count;
    }

    public long getCount(long idx) {
        return ((Entry) entries.get((int) idx)).count;
    }

    public E getValue(long idx) {
        return (E) ((Entry) entries.get((int) idx)).value;
    }

    public long size() {
        return entries.size();
    }

}
