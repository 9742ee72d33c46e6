/*
 * Serves a list of ID triples in order by index as a sized triple iterator. size is the whole
 * list, not what remains, and the no-argument form starts empty.
 */
package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.ArrayList;

public class ListSource implements SizedTripleIterator {

    final ArrayList<IdTriple> items;
    int position = 0;

    public ListSource() {
        items = new ArrayList<>();
    }

    public ListSource(ArrayList<IdTriple> items) {
        this.items = items;
    }

    @Override
    public long size() {
        return items.size();
    }

    @Override
    public boolean hasNext() {
        return position < items.size();
    }

    public IdTriple nextRecord() {
        return items.get(position++);
    }

    @Override
    public Object next() {
        return nextRecord();
    }
}
