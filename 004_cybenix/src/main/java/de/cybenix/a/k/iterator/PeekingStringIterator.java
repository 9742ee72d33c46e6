/*
 * Wraps a string iterator and keeps the upcoming element in head, so peek can show it without
 * consuming it. head is filled by the constructor and by each takeNext. A null head means the
 * source is exhausted, so a null element from the source also ends iteration.
 */
package de.cybenix.a.k.iterator;

import java.util.Iterator;

/**
 * Provides the ability to peek ahead on an iterator.
 */
public class PeekingStringIterator implements Iterator {

    private final Iterator<String> source;
    private String head;
    private String last;

    public PeekingStringIterator(Iterator<String> source) {
        this.source = source;
        advance();
    }

    public void advance() {
        if(source.hasNext()) {
            head = source.next();
        } else {
            head = null;
        }
    }

    @Override
    public boolean hasNext() {
        return head != null;
    }

    public String takeNext() {
        last = head;
        advance();
        return last;
    }

    public String peek() {
        return head;
    }

    @Override
    public Object next() {
        return takeNext();
    }
}
