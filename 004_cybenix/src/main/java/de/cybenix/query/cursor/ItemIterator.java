/*
 * Iterates a list of string triples; size reports the whole list regardless of how many items were
 * already read.
 */
package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.StringTriple;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemIterator implements Iterator {


    final ArrayList<StringTriple> items;
    Iterator<StringTriple> iter;

    public ItemIterator(ArrayList<StringTriple> items) {
        this.items = items;
        iter = items.iterator();
    }

    @Override
    public boolean hasNext() {
        return iter.hasNext();
    }

    public StringTriple nextItem() {
        return iter.next();
    }

    public int size() {
        return items.size();
    }

    @Override
    public Object next() {
        return nextItem();
    }
}
