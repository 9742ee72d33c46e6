/*
 * Returns the packed keys that an IntervalLookup yields for an id, with one lookup for the
 * outgoing direction and one for the incoming direction, as built by CtcIndexBuilder. Each key is
 * a long packing two ids, and the static helpers pack them from an IndexOperator and unpack them
 * into int pairs. collectOutgoing and collectIncoming gather the second half of every key found
 * for a set of ids. For outgoing keys that half is the operator's secondary id; for incoming keys
 * it is the primary id.
 */
package de.cybenix.semspect.store.indices.ctc;

import com.google.common.collect.Streams;

import de.cybenix.core.util.PairCodec;
import de.cybenix.core.util.interval.IntervalLookup;
import de.cybenix.semspect.store.indices.IndexOperator;

import it.unimi.dsi.fastutil.ints.IntIntPair;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public final class CtcRepresentativeIndex {

    public static final String INDEX_NAME = "ctcRepresentativeIndex";

    private IntervalLookup outgoingRepresentatives;
    private IntervalLookup incomingRepresentatives;

    public CtcRepresentativeIndex() {
    }

    public CtcRepresentativeIndex(IntervalLookup outgoingRepresentatives,
                                  IntervalLookup incomingRepresentatives) {
        this.outgoingRepresentatives = outgoingRepresentatives;
        this.incomingRepresentatives = incomingRepresentatives;
    }

    /**
     * Packs (predicate argument, operator secondary id); CtcIndexBuilder passes a pair's first
     * half as the predicate argument.
     */
    public static long outgoingKey(IndexOperator operator, long predicate) {
        return PairCodec.pack(predicate, operator.getSecondaryId());
    }

    public static long incomingKey(IndexOperator operator, long object) {
        return PairCodec.pack(object, operator.getPrimaryId());
    }

    /**
     * Narrows both halves to int; toIncomingPair does exactly the same.
     */
    public static IntIntPair toOutgoingPair(long value) {
        return IntIntPair.of((int)PairCodec.first(value), (int)PairCodec.second(value));
    }

    public static IntIntPair toIncomingPair(long value) {
        return IntIntPair.of((int)PairCodec.first(value), (int)PairCodec.second(value));
    }

    public Stream<IntIntPair> outgoingPairs(long s) {
        return Streams.stream(outgoingRepresentatives.lookup(s))
                .map(CtcRepresentativeIndex::toOutgoingPair);
    }

    public Stream<IntIntPair> incomingPairs(long v) {
        return Streams.stream(incomingRepresentatives.lookup(v))
                .map(CtcRepresentativeIndex::toIncomingPair);
    }

    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;
        final CtcRepresentativeIndex that = (CtcRepresentativeIndex) o;
        return Objects.equals(this.outgoingRepresentatives, that.outgoingRepresentatives) &&
                Objects.equals(this.incomingRepresentatives, that.incomingRepresentatives);
    }

    public int hashCode() {
        return Objects.hash(outgoingRepresentatives, incomingRepresentatives);
    }

    public String toString() {
        return "CtCRepresentativeIndex[" +
                "outgoingRepresentativeMap=" + outgoingRepresentatives + ", " +
                "incomingRepresentativeMap=" + incomingRepresentatives + ']';
    }

    public IntervalLookup getOutgoingRepresentatives() {
        return outgoingRepresentatives;
    }

    public IntervalLookup getIncomingRepresentatives() {
        return incomingRepresentatives;
    }

    public IntOpenHashSet collectIncoming(Set<Long> values) {
        // The capacity is sized from the input count, not from the number of results.
        IntOpenHashSet targets = new IntOpenHashSet(values.size());
        for (Long v : values) {
            // secondInt is the operator primary id packed by incomingKey, and duplicates across
            // the input values collapse in the set.
            incomingPairs(v).forEach(pair -> targets.add(pair.secondInt()));
        }
        return targets;
    }

    public IntOpenHashSet collectOutgoing(Set<Long> values) {
        IntOpenHashSet targets = new IntOpenHashSet(values.size());
        for (Long v : values) {
            // secondInt here is the operator secondary id packed by outgoingKey.
            outgoingPairs(v).forEach(pair -> targets.add(pair.secondInt()));
        }
        return targets;
    }
}
