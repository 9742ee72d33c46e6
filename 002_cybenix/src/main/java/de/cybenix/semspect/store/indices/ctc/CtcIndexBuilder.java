/*
 * Turns the PSO and POS IndexLookup maps into a CtcRepresentativeIndex made of two interval
 * lookups over the IRI object id range. fillPso feeds the outgoing intervals and fillPos the
 * incoming ones. Each visits its lookups in sorted id order and adds every stored pair with a key
 * packed from the pair's first half and the lookup's id. build then turns each IntervalIndex into
 * an IntervalLookup.
 */
package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.core.util.PairCodec;
import de.cybenix.core.util.types.ComponentRole;
import de.cybenix.core.util.interval.IntervalIndex;
import de.cybenix.core.util.interval.IntervalLookup;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.semspect.store.indices.IndexLookup;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.tinylog.Logger;

public class CtcIndexBuilder {

    private final CompactDictionary dictionary;

    private final Long2ObjectOpenHashMap<IndexLookup> psoIndices;

    private final Long2ObjectOpenHashMap<IndexLookup> posIndices;

    public CtcIndexBuilder(CompactDictionary dictionary,
                           Long2ObjectOpenHashMap<IndexLookup> psoIndices,
                           Long2ObjectOpenHashMap<IndexLookup> posIndices) {
        this.dictionary = dictionary;
        this.psoIndices = psoIndices;
        this.posIndices = posIndices;
    }

    public CtcRepresentativeIndex build() {
        Logger.info("Generating CtC representative index...");
        // The range covers every id up to the largest IRI object id: an upper endpoint of 999
        // gives 1000 positions starting at 0.
        long numberOfStrings = (Long) dictionary.getIdRange(ComponentRole.IRI_OBJECT).upperEndpoint() + 1L;

        IntervalIndex outgoingIntervals = new IntervalIndex(0, numberOfStrings);
        IntervalIndex incomingIntervals = new IntervalIndex(0, numberOfStrings);

        // Only the PSO count is taken, and fillPos reports its progress against it as well.
        int foundCtc = psoIndices.keySet().size();

        fillPso(outgoingIntervals, foundCtc);
        IntervalLookup outgoingRepresentatives = outgoingIntervals.build();

        fillPos(incomingIntervals, foundCtc);
        IntervalLookup incomingRepresentatives = incomingIntervals.build();

        return new CtcRepresentativeIndex(outgoingRepresentatives, incomingRepresentatives);
    }

    private void fillPos(IntervalIndex incomingIntervals, int foundCtc) {
        AtomicInteger i = new AtomicInteger(0);
        posIndices.values()
                .stream()
                .sorted(Comparator.comparing(IndexLookup::getSecondaryId))
                .forEach(index -> {
                    Iterator<Long> it = index.pairIterator();
                    it.forEachRemaining(value -> {
                        long s = PairCodec.first(value);
                        // The position is the pair's second half, and the key packs the pair's
                        // first half with this lookup's primary id.
                        incomingIntervals.add(PairCodec.second(value),
                                CtcRepresentativeIndex.incomingKey(index, s));
                    });
                    // AtomicInteger gives the lambda a mutable counter, and progress is logged
                    // every 100,000 lookups.
                    i.getAndIncrement();
                    if (i.get() % 100_000 == 0) {
                        Logger.info("Processed %s POS CtC indices of %s.".formatted(i, foundCtc));
                    }
                });
    }

    private void fillPso(IntervalIndex outgoingIntervals, int foundCtc) {
        AtomicInteger i = new AtomicInteger(0);
        psoIndices.values()
                .stream()
                .sorted(Comparator.comparing(IndexLookup::getPrimaryId))
                .forEach(index -> {
                    Iterator<Long> it = index.pairIterator();
                    it.forEachRemaining(value -> {
                        long s = PairCodec.first(value);
                        // The key packs the pair's first half with this lookup's secondary id, at
                        // the position given by the pair's second half.
                        outgoingIntervals.add(PairCodec.second(value),
                                CtcRepresentativeIndex.outgoingKey(index, s));
                    });
                    i.getAndIncrement();
                    if (i.get() % 100_000 == 0) {
                        Logger.info("Processed %s PSO CtC indices of %s.".formatted(i, foundCtc));
                    }
                });
    }
}
