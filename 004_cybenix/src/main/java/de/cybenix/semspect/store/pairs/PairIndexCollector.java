/*
 * Consumes ID triples that arrive grouped by a key, either the subject or the object depending on
 * the role. For each run of equal keys it records the run's size and key in a PackedPairList,
 * gathers all partner IDs in one set and, while there are few enough keys, keeps partner sets per
 * key. Adjacent duplicate triples are skipped. A run is closed only when the next key appears, so
 * the getters close the last run once and belong after the final triple. With a filter, a run's
 * partners are buffered and kept only if the run's size passes the filter.
 */
package de.cybenix.semspect.store.pairs;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.CollectionFactory;
import de.cybenix.relation.PackedPairList;
import de.cybenix.relation.SortState;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

public class PairIndexCollector implements Consumer {

    private final Set<Long> ids;
    /**
     * Set to null once it holds more than maxGroups keys, after which getGroups returns an empty
     * Optional.
     */
    private Map<Long, Set<Long>> groups;
    private final PackedPairList index;
    private final int maxGroups;

    /**
     * -1 means no run has started yet, so the first key change closes nothing.
     */
    private long currentKey = -1;
    private long currentObject = -1;
    private final int objectSide, keySide;

    private int groupSize = 0;
    /**
     * True until the first getter call closes the final run.
     */
    private boolean pending = true;
    private ConjunctivePredecessorCountFilter filter = null;
    /**
     * Holds the partners of the open run while a filter is set, because the run's size is only
     * known once it ends.
     */
    private IntArrayList buffer = new IntArrayList(1_000);
    private IdTriple previous = new IdTriple();

    public PairIndexCollector(final PairRole role, final int expectedSize, final int groups,
                              final int maxGroups) {
        this.maxGroups = maxGroups;
        this.ids = CollectionFactory.newCompactLongSet(expectedSize);
        this.groups = new HashMap<>(groups);
        this.index = new PackedPairList((byte) Integer.SIZE, groups);
        // For the SUBJECT role, runs are keyed by subject and partners are objects; any other role
        // swaps the two.
        if (role.equals(PairRole.SUBJECT)) {
            this.objectSide = TripleRole.OBJECT.getIndex();
            this.keySide = TripleRole.SUBJECT.getIndex();
        } else {
            this.objectSide = TripleRole.SUBJECT.getIndex();
            this.keySide = TripleRole.OBJECT.getIndex();
        }
    }

    public PairIndexCollector(final PairRole role, final int expectedSize, final int groups,
                              final int maxGroups, final ConjunctivePredecessorCountFilter filter) {
        this(role, expectedSize, groups, maxGroups);
        this.filter = filter;
    }

    public void addTriple(IdTriple t) {
        // Dedup when consecutive/adjacent triples are same
        if (previous.sameAs(t)) return;
        previous.copyFrom(t);
        currentObject = previous.get(objectSide);
        if (filter == null) ids.add(currentObject);
        // Next predecessor group -> add current group
        if (currentKey != previous.get(keySide)) {
            // Check on previous group
            if (currentKey != -1 && passesFilter()) {
                index.add(groupSize, currentKey);
                // This must run before currentKey moves on, because addToGroup files the buffered
                // partners under currentKey, which is still the finished run's key here.
                flushBuffer();
            }
            groupSize = 0;
            buffer.clear();
            // Next predecessor group
            currentKey = previous.get(keySide);
        }
        // With filter, we do not know (and rather remember all)
        // the objects yet, because we need to know the count first
        if (filter != null) {
            buffer.add((int) currentObject);
        }
        if (filter == null && groups != null) {
            // Here currentKey is already this triple's own key, so the partner goes into its own
            // run's set.
            addToGroup(currentObject);
        }
        groupSize++;
    }

    private boolean passesFilter() {
        return filter == null || filter.containsCount(groupSize);
    }

    /**
     * Either flush the buffer (if there was a filter that passed)
     * or discard buffer without flushing (if the predecessor count
     * for this subject did not pass)
     */
    private void flushBuffer() {
        if (filter != null) {
            buffer.forEach((IntConsumer) i -> ids.add((long) i));
            if (groups != null) {
                buffer.forEach((IntConsumer) this::addToGroup);
            }
            buffer.clear();
        }
    }

    private void addToGroup(final long l) {
        if (groups == null) return;
        groups.computeIfAbsent(currentKey, s -> CollectionFactory.newCompactLongSet()).add(l);
        // Checked after each insert: with maxGroups 2, the first partner of a third key raises the
        // size to 3 and drops the whole map.
        if (groups.size() > maxGroups){
            groups = null;
        }
    }

    private void flushOnce() {
        if (!pending) return;
        pending = false;
        if (currentKey != -1
                && passesFilter()) {
            // add(sub_size, entry_key)
            index.add(groupSize, currentKey);
            flushBuffer();
        }
        // Marks the index as ordered by its right value, the key; this matches when triples arrive
        // sorted by key.
        index.setSortState(SortState.RIGHT_VALUE);
    }

    public Set<Long> getIds() {
        flushOnce();
        return ids;
    }

    public Optional<Map<Long, Set<Long>>> getGroups() {
        flushOnce();
        return Optional.ofNullable(groups);
    }

    public PackedPairList getIndex() {
        flushOnce();
        return index;
    }

    @Override
    public void accept(Object o) {
        addTriple((IdTriple) o);
    }
}
