package de.cybenix.index;

import de.cybenix.bitvector.CompactIntSequence;

import java.util.Iterator;

/**
 * Iterates over the values of a {@link CompactIntSequence} as ints.
 *
 * @see #nextInt()
 */
class PersistentValueIterator implements Iterator<Integer> {

    /**
     * A long, to match the long index and size used with CompactIntSequence.
     */
    private long position;
    private final CompactIntSequence values;

    public PersistentValueIterator(CompactIntSequence values) {
        this.position = 0;
        this.values = values;
    }

    @Override
    public boolean hasNext() {
        return position < values.getSize();
    }

    /**
     * @return int the next value of the sequence.
     * @see #nextInt()
     */
    @Override
    public Integer next() {
        return nextInt();
    }

    /**
     * Returns the next value of the sequence, or <tt>-1</tt> if the end of the sequence has been reached.
     *
     * @return int if there is a next value, <tt>-1</tt> otherwise.
     * @throws ArithmeticException if the value does not fit into an int
     * @see #next()
     */
    public Integer nextInt() {
        int value;
        // position only advances after a read, so it cannot overshoot the size and equality marks
        // the end. next() thus returns -1 here too, not NoSuchElementException.
        if (position == values.getSize()) {
            return -1;
        } else {
            value = Math.toIntExact(values.get(position));
            position++;
        }

        return value;
    }
}
