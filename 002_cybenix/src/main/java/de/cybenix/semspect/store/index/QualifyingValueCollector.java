package de.cybenix.semspect.store.index;

import de.cybenix.core.data.triple.Triple;
import de.cybenix.core.data.triple.TripleOrder;
import de.cybenix.core.util.LongPairs;
import de.cybenix.core.util.LongSets;
import de.cybenix.semspect.store.engine.query.RunFilter;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongComparators;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects the instances whose number of value changes satisfies runFilter. The triple iterator is
 * fully consumed by collect.
 */
public class QualifyingValueCollector {

    private final TripleOrder order;
    private final Iterator<? extends Triple> triples;
    private final int expectedSize;
    private final RunFilter runFilter;

    public QualifyingValueCollector(TripleOrder order, Iterator<? extends Triple> triples, int expectedSize, RunFilter runFilter) {
        this.order = order;
        this.triples = triples;
        this.expectedSize = expectedSize;
        this.runFilter = runFilter;
    }

    public Set<Long> collect() {
        Set<Long> qualifying = LongSets.withCapacity(expectedSize);

        /*
        All tuples are packed into (instance, value) pairs and sorted by instance (third elements are ignored).
        Afterwards all qualifying instances are dropped into a set. This costs additional RAM resources.
         */
        LongArrayList tuples = new LongArrayList();
        triples.forEachRemaining(cur -> {
            // The instance column goes into the first half of the pair: the subject for SUBJECT
            // order, otherwise the object.
            long compact;
            if (order.equals(TripleOrder.SUBJECT))
                compact = LongPairs.pack(cur.getSubject(), cur.getObject());
            else
                compact = LongPairs.pack(cur.getObject(), cur.getSubject());
            tuples.add(compact);
        });

        // sentinel that closes the last run
        tuples.add(LongPairs.pack(Integer.MAX_VALUE, Integer.MAX_VALUE));

        // Only the instance half is compared. The sentinel sorts last only while instance ids stay
        // below Integer.MAX_VALUE.
        tuples.sort(LongComparators.asLongComparator(Comparator.comparing(LongPairs::first)));
        long currentInstance = -1;
        long currentValue = -1;
        long run = 0;
        for (int i = 0; i < tuples.size(); i++) {
            long next = tuples.getLong(i);

            long nextInstance = LongPairs.first(next);
            long nextValue = LongPairs.second(next);

            // A run is only emitted once the previous instance is non-negative, which skips the
            // initial -1. The sentinel itself is never emitted.
            if (nextInstance != currentInstance && currentInstance >= 0) {
                if (runFilter.accepts(run))
                    qualifying.add(currentInstance);
                run = 0;
            }

            // A run counts changes of value within an instance. For example, the pairs (5,1),
            // (5,1), (5,2), (7,3) give 5 a run of 2 and 7 a run of 1.
            if (nextValue != currentValue || nextInstance != currentInstance) {
                run++;
            }


            currentInstance = nextInstance;
            currentValue = nextValue;
        }
        return qualifying;
    }
}
