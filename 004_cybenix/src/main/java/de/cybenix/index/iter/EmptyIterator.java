package de.cybenix.index.iter;

import de.cybenix.bitvector.Cursor;

import java.util.NoSuchElementException;

/**
 * A cursor without values. It counts as exhausted, so an iterator whose levels all use it has no next triple.
 */
public class EmptyIterator implements Cursor {

    private static final EmptyIterator INSTANCE = new EmptyIterator();

    public static Cursor empty() {
        return INSTANCE;
    }

    @Override
    public boolean isExhausted() {
        return true;
    }

    @Override
    public boolean isAtLast() {
        return false;
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public long getStart() {
        return 0;
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Override
    public void skipToEnd() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public long nextLong() {
        throw new NoSuchElementException();
    }
}
