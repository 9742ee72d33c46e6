/*
 * Merges several sorted triple iterators into one sorted stream. heads holds a peeking iterator
 * for each non-empty source, ordered by its next element under a TripleOrder or, for quads, a
 * SortOrder. Each nextRecord re-sorts the heads, takes the smallest element, and drops a source
 * once it runs dry. The total size is the sum of all source sizes, taken once at construction.
 */
package de.cybenix.query.cursor;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class MergeCursor<T extends IdTriple> implements SizedTripleIterator {

    private final Comparator<PeekingIterator<T>> order;
    private final List<PeekingIterator<T>> heads;
    private long total;
    private T current;

    public MergeCursor(List<SizedTripleIterator<T>> sources, TripleOrder order, Supplier<T> supplier) {
        this(sources, (PeekingIterator<T> disp1, PeekingIterator<T> disp2) -> {
            T q1 = disp1.peek();
            T q2 = disp2.peek();
            return order.compareTriples(q1, q2);
        }, supplier);
    }

    public MergeCursor(List<SizedTripleIterator<T>> sources, SortOrder order, Supplier<T> supplier) {
        this(sources, (PeekingIterator<T> disp1, PeekingIterator<T> disp2) -> {
            OrderedQuad q1 = (OrderedQuad) disp1.peek();
            OrderedQuad q2 = (OrderedQuad) disp2.peek();
            return order.compareQuads(q1, q2);
        }, supplier);
    }

    private MergeCursor(List<SizedTripleIterator<T>> itemSources, Comparator<PeekingIterator<T>> order, Supplier<T> supplier) {
        current = supplier.get();
        // Null and empty sources are dropped here; null ones count zero toward the total.
        heads = itemSources.stream()
                .filter(u -> u != null && u.hasNext())
                .map(Iterators::peekingIterator)
                .collect(Collectors.toList());
        this.order = order;
        total = 0;
        for (SizedTripleIterator<T> source : itemSources) {
            total += source == null ? 0 : source.size();
        }

        heads.sort(this.order);
    }

    private void resortHeads() {
        // Insertion sort of the heads by their next element.
        for (int i = 1; i < heads.size(); i++) {
            PeekingIterator<T> nextItem = heads.get(i);
            int index = i - 1;
            for ( ; index >= 0; index--) {
                // Using >= keeps equal heads in their current order, so the sort is stable.
                if (order.compare(nextItem, heads.get(index)) >= 0) {
                    break;
                }
                heads.set(index + 1, heads.get(index));
            }
            heads.set(index + 1, nextItem);
        }
    }

    @Override
    public long size() {
        return total;
    }

    @Override
    public boolean hasNext() {
        return !heads.isEmpty();
    }

    public T nextRecord() {
        resortHeads();
        PeekingIterator<T> lowestDispenser = heads.get(0);
        current = lowestDispenser.next();
        // A drained source leaves the list, and hasNext turns false once every source is gone.
        if (!lowestDispenser.hasNext()) {
            heads.remove(0);
        }
        return current;
    }

    @Override
    public Object next() {
        return nextRecord();
    }

}
