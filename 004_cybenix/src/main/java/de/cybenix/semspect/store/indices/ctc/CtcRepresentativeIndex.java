/*
 * Holds an outgoing and an incoming posting map, each mapping a long key to a set of longs that
 * each pack two 32-bit halves. The static pack helpers combine a value with an index's column or
 * row count. The split helpers turn a stored long back into an int pair of its high and low
 * halves. The stream and collect methods read a key's postings through these splits.
 */
package de.cybenix.semspect.store.indices.ctc;

import com.google.common.collect.Streams;

import de.cybenix.semspect.store.indices.IndexQueries;
import de.cybenix.index.posting.PostingMap;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.ints.IntIntPair;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public final class CtcRepresentativeIndex {

    public static final String INDEX_NAME = "ctcRepresentativeIndex";

    private PostingMap outgoingMap;
    private PostingMap incomingMap;

    public CtcRepresentativeIndex() {
    }

    public CtcRepresentativeIndex(PostingMap outgoingMap, PostingMap incomingMap) {
        this.outgoingMap = outgoingMap;
        this.incomingMap = incomingMap;
    }

    /**
     * Packs value together with the index's column count. packWithRowCount does the same with the
     * row count.
     */
    public static long packWithColCount(IndexQueries index, long value) {
        return LongPairs.pack(value, index.getColCount());
    }

    public static long packWithRowCount(IndexQueries index, long value) {
        return LongPairs.pack(value, index.getRowCount());
    }

    /**
     * Both halves are cast to int. The outgoing and incoming splits decode identically, giving
     * high32 first and low32 second.
     */
    public static IntIntPair splitOutgoingPair(long value) {
        return IntIntPair.of((int) LongPairs.high32(value), (int) LongPairs.low32(value));
    }

    public static IntIntPair splitIncomingPair(long value) {
        return IntIntPair.of((int) LongPairs.high32(value), (int) LongPairs.low32(value));
    }

    public Stream<IntIntPair> outgoingPairs(long index) {
        return Streams.stream(outgoingMap.getSetIterator(index))
                .map(CtcRepresentativeIndex::splitOutgoingPair);
    }

    public Stream<IntIntPair> incomingPairs(long index) {
        return Streams.stream(incomingMap.getSetIterator(index))
                .map(CtcRepresentativeIndex::splitIncomingPair);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Requires exactly the same class, then compares both maps with their own equals.
        if (o == null || o.getClass() != getClass()) return false;

        var other = (CtcRepresentativeIndex) o;
        return Objects.equals(this.outgoingMap, other.outgoingMap)
                && Objects.equals(this.incomingMap, other.incomingMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(outgoingMap, incomingMap);
    }

    @Override
    public String toString() {
        return "CtCRepresentativeIndex[" +
                "outgoingRepresentativeMap=" + outgoingMap + ", " +
                "incomingRepresentativeMap=" + incomingMap + ']';
    }

    public PostingMap getOutgoingMap() {
        return outgoingMap;
    }

    public PostingMap getIncomingMap() {
        return incomingMap;
    }

    public IntOpenHashSet collectIncomingTargets(Set<Long> representatives) {
        // The capacity is only a sizing hint taken from the number of representatives, not from
        // the postings that will be read.
        var result = new IntOpenHashSet(representatives.size());
        for (Long representative : representatives) {
            // Keeps only the second int (the low half) of each posting. Equal values from
            // different representatives collapse into one set entry.
            incomingPairs(representative).forEach(pair -> result.add(pair.secondInt()));
        }

        return result;
    }

    public IntOpenHashSet collectOutgoingTargets(Set<Long> representatives) {
        var result = new IntOpenHashSet(representatives.size());
        for (Long representative : representatives) {
            // Same as the incoming version, but it reads the outgoing map's postings.
            outgoingPairs(representative).forEach(pair -> result.add(pair.secondInt()));
        }

        return result;
    }

}
