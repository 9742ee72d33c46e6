/*
 * Scans ID triples grouped by subject or object, depending on the role. It counts the distinct
 * adjacent triples in each run of equal keys and keeps the keys whose run length the filter
 * accepts. A run is checked when the next key appears, and getIds checks the last run once, so it
 * belongs after the final triple. The filter is called for every closed run and must be set.
 */
package de.cybenix.semspect.store.pairs;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.CollectionFactory;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import java.util.Set;
import java.util.function.Consumer;

public class RunIdCollector implements Consumer {

    private final Set<Long> ids;
    private long currentKey = -1;
    private final int keyIndex;
    private int runLength = 0;
    private boolean pending = true;
    private final ConjunctivePredecessorCountFilter filter;
    private final IdTriple previous = new IdTriple();

    public RunIdCollector(final PairRole role, final int expectedSize,
                          final ConjunctivePredecessorCountFilter filter) {
        this.filter = filter;
        if (role.equals(PairRole.SUBJECT)) {
            this.keyIndex = TripleRole.SUBJECT.getIndex();
        } else {
            this.keyIndex = TripleRole.OBJECT.getIndex();
        }
        ids = CollectionFactory.newCompactLongSet(expectedSize);
    }

    public void addTriple(final IdTriple t) {

        // Skip if this triple is the same as the previous one
        if (previous.sameAs(t)) return;
        previous.copyFrom(t);

        // key changed -> close the previous run before starting a new one
        if (currentKey != previous.get(keyIndex)) {
            // Example: keys 5,5,7 check run 5 with length 2 when 7 arrives, and getIds checks run
            // 7 with length 1. A key that reappears later starts a new run that is checked on its
            // own; the set keeps it once.
            emitRun();
            currentKey = previous.get(keyIndex);
        }

        runLength++;
    }

    private void flushOnce() {
        if (!pending) return;
        pending = false;
        emitRun();
    }

    private void emitRun() {
        // The call at the first key change finds currentKey at -1 and only resets the count.
        if (currentKey != -1 && filter.containsCount(runLength)) {
            ids.add(currentKey);
        }
        runLength = 0;
    }

    public Set<Long> getIds() {
        flushOnce();
        return ids;
    }

    @Override
    public void accept(Object o) {
        addTriple((IdTriple) o);
    }
}
