package de.cybenix.semspect.store.pairs;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.util.CollectionFactory;
import de.cybenix.util.LongPairs;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongComparators;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects the key-side ids whose number of distinct partners is accepted by the count filter.
 */
public class TripleIdCollector {

    private final PairRole role;
    private final Iterator<? extends IdTriple> triples;
    private final int expectedSize;
    private final ConjunctivePredecessorCountFilter filter;

    public TripleIdCollector(final PairRole role, final Iterator<? extends IdTriple> triples, final int expectedSize,
                             final ConjunctivePredecessorCountFilter filter) {
        this.role = role;
        this.triples = triples;
        this.expectedSize = expectedSize;
        this.filter = filter;
    }

    public Set<Long> collectDistinct() {
        final var ids = CollectionFactory.<Long>newCompactLongSet(expectedSize);
        final LongArrayList pairs = new LongArrayList();
        triples.forEachRemaining(t -> {
            long pair;
            if (role.equals(PairRole.SUBJECT)) {
                // The key side goes first, so it lands in the high 32 bits that the pairs are
                // grouped by.
                pair = LongPairs.pack(t.getSubject(), t.getObject());
            } else {
                pair = LongPairs.pack(t.getObject(), t.getSubject());
            }
            pairs.add(pair);
        });
        //Sentinel
        pairs.add(LongPairs.pack(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // The sentinel sorts after every real group, which forces the last real group to be
        // checked, since a group is only checked when the next one begins. The sentinel group
        // itself is never checked. Pairs are sorted by key, then by partner.
        pairs.sort(LongComparators.asLongComparator(Comparator.comparing((Long p) -> LongPairs.high32(p))
                .thenComparing(p -> LongPairs.low32(p))));
        long currentGroup = -1;
        long lastRight = -1;
        long currentSize = 0;
        for (int i = 0; i < pairs.size(); i++) {
            final long pair = pairs.getLong(i);
            // Partition count by *left* side
            final long thisGroup = LongPairs.high32(pair);
            final long thisRight = LongPairs.low32(pair);
            // Next group, add
            if (thisGroup != currentGroup && currentGroup >= 0) {
                if (filter.containsCount(currentSize)) ids.add(currentGroup);
                currentSize = 0;
            }
            // Count only pairs that differ from the previous one in group or right side
            if (thisRight != lastRight || thisGroup != currentGroup) {
                currentSize++;
            }
            currentGroup = thisGroup;
            lastRight = thisRight;
        }
        return ids;
    }
}
