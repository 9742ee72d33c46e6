/*
 * Turns two maps of positioned indices into a CtcRepresentativeIndex made of two posting maps.
 * build first runs the PSO pass and builds the outgoing map, then runs the POS pass and builds the
 * incoming map. Each pass decodes every packed entry of every index into a from and a to half, and
 * files from under the key to, packed with a count taken from that index.
 */
package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.index.posting.PostingMap;
import de.cybenix.rdf.ColumnType;
import de.cybenix.semspect.store.indices.PositionedIndex;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

public class CtcIndexBuilder {
    private final CompactDictionary dictionary;
    private final Long2ObjectOpenHashMap<PositionedIndex> psoIndices;
    private final Long2ObjectOpenHashMap<PositionedIndex> posIndices;

    public CtcIndexBuilder(CompactDictionary dictionary, Long2ObjectOpenHashMap<PositionedIndex> psoIndices, Long2ObjectOpenHashMap<PositionedIndex> posIndices) {
        this.dictionary = dictionary;
        this.psoIndices = psoIndices;
        this.posIndices = posIndices;
    }

    public CtcRepresentativeIndex build() {

        LogContext.current().info("Generating CtC representative index...");

        // posting builders for the outgoing (PSO) and incoming (POS) representative maps
        long maxIdInIndex = dictionary.getSectionOffset(ColumnType.EXTENDED_DECIMAL_LITERAL) + 1;
        var builderOut = new PostingBuilder(0, maxIdInIndex);
        var builderIn = new PostingBuilder(0, maxIdInIndex);

        // Counts only the PSO map's keys, and this one total appears in the progress messages of
        // both passes.
        var totalIndices = psoIndices.keySet().size();

        buildPsoIndex(builderOut, totalIndices);
        PostingMap outMap = builderOut.build();

        buildPosIndex(builderIn, totalIndices);
        PostingMap incMap = builderIn.build();

        return new CtcRepresentativeIndex(outMap, incMap);
    }

    private void buildPosIndex(PostingBuilder builderIn, int totalIndices) {
        // An AtomicInteger is used because the counter changes inside a lambda, where a plain
        // local could not be reassigned.
        var count = new AtomicInteger(0);
        // Sorting by column count fixes the order in which indices feed builderIn.
        posIndices.values().stream()
                .sorted(Comparator.comparing(PositionedIndex::getColCount))
                .forEach(index -> {

                    // The high 32 bits give from and the low 32 bits give to. For example, halves
                    // 5 and 9 from an index with 3 rows add from packed with 3 under key 9.
                    index.cursor().forEachRemaining((Object o) -> { long v = (Long) o;
                        long from = LongPairs.high32(v);
                        long to = LongPairs.low32(v);
                        builderIn.addValue(to, CtcRepresentativeIndex.packWithRowCount(index, from));
                    });

                    count.getAndIncrement();
                    // The check runs after the increment, so a line is logged after the 100,000th,
                    // 200,000th and later indices, and never for smaller maps.
                    if (count.get() % 100_000 == 0) {
                        LogContext.current().info("Processed %s POS CtC indices of %s.".formatted(count, totalIndices));
                    }
                });
    }

    private void buildPsoIndex(PostingBuilder builderOut, int totalIndices) {
        var count = new AtomicInteger(0);
        psoIndices.values().stream()
                .sorted(Comparator.comparing(PositionedIndex::getRowCount))
                .forEach(index -> {

                    index.cursor().forEachRemaining((Object o) -> { long v = (Long) o;
                        long from = LongPairs.high32(v);
                        long to = LongPairs.low32(v);
                        // Mirrors the POS pass, but here from is packed with this index's column
                        // count.
                        builderOut.addValue(to, CtcRepresentativeIndex.packWithColCount(index, from));
                    });

                    count.getAndIncrement();
                    if (count.get() % 100_000 == 0) {
                        LogContext.current().info("Processed %s PSO CtC indices of %s.".formatted(count, totalIndices));
                    }
                });
    }
}
