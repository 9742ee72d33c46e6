package de.cybenix.a.k.iterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Provides an iterator that merges multiple string iterators in a sorted manner. Only input
 * iterators that return elements in sorted order are supported. Providing an unsorted input
 * iterator will cause unpredictable results. Duplicate elements are returned only once.
 */
public class SortedMergeIterator implements Iterator<String> {

    private final ArrayList<PeekingStringIterator> iterators;
    private final Comparator<PeekingStringIterator> comparator;
    /**
     * Buffer for the next value to return
     */
    private String next;
    /**
     * Holds the value handed out by the latest takeNext().
     */
    private String current;

    public SortedMergeIterator(Collection<Iterator<String>> iterators) {
        // advance() reads iterators.get(0), which would fail on an empty list.
        if(iterators.size() == 0) {
            throw new IllegalArgumentException("Number of iterators cannot be of size zero.");
        }

        this.iterators = new ArrayList<>();
        iterators.forEach(i -> this.iterators.add(new PeekingStringIterator(i)));
        // Orders iterators by their head element, with exhausted iterators (null head) last.
        this.comparator = (i0, i1) -> {
            if(i0.peek() != null && i1.peek() != null) {
                return i0.peek().compareTo(i1.peek());
            } else if(i0.peek() == null && i1.peek() == null){
                // Cannot compare element -> use hashcodes. Otherwise the sort algorithm will fail
                return Integer.compare(i0.hashCode(), i1.hashCode());
            } else if(i0.peek() == null) {
                return 1;
            } else if(i1.peek() == null) {
                return -1;
            } else {
                throw new IllegalStateException();
            }
        };

        // Store first element
        advance();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    /**
     * Returns the next string.
     */
    public String takeNext() {
        // advance() moves the buffered next into current, so current is the value returned here.
        advance();
        return current;
    }

    /**
     * Re-sorts on every call because taking an element changes one iterator's head. Each recursive
     * call skips one more repeated copy. Equal strings are adjacent only when every input is
     * sorted; ["a","c"] and ["a","b"] give a, b, c. Once all inputs are exhausted, next becomes
     * null.
     */
    private void advance() {
        // Sort iterators first
        iterators.sort(comparator);

        // Fetch last element
        current = next;

        // Fetch next one, the comparator will put all null iterators to the end
        next = iterators.get(0).takeNext();

        // Check for duplicates
        if(next != null && next.equals(current)) {
            // Filter out duplicate element
            advance();
        }
    }

    @Override
    public String next() {
        return takeNext();
    }
}
