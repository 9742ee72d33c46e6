/*
 * Answers triple lookups over a bitmap-triples layout whose first layer is an explicit sorted list
 * of ids held in positions. The constructor picks a role from the triple order and, for
 * predicate-first orders, builds a hash map from each first-layer id to its index. contains,
 * indexOf and idsAfter then use that map, or a binary search over positions for other roles.
 * matches copies the query, reorders it from SPO into the index order and hands it to record
 * iterators, fanning out over every first-layer id when only the second component is bound. Kryo
 * serialization appends type, positions and keyMap after the inherited state.
 */
package de.cybenix.index.btree;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.collect.ImmutableSet;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.index.iter.EmptyResultIterator;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.query.Index;
import de.cybenix.query.cursor.BitmapIdIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.query.cursor.FilteredCursor;
import de.cybenix.query.cursor.IdCursor;
import de.cybenix.query.cursor.RecordIterator;
import de.cybenix.query.cursor.SetFilterIterator;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.function.LongConsumer;

/**
 * Bitmap triples index keyed by the ids of its first layer.
 *
 */
public class BTreeIndex extends BitmapTriples implements Index {

    protected static final Set<String> SUPPORTED_PATTERNS = ImmutableSet.of("SPO", "S??", "SP?", "???");

    /**
     * Role of the first layer, set from the order: SUBJECT for SPO, PREDICATE for POS or PSO.
     */
    protected TripleRole type;
    /**
     * Ids of the first layer in ascending order; an id's index here is its position in the tree.
     */
    protected CompactIntSequence positions;
    /**
     * Built only for predicate roles; maps each first-layer id to its index in positions.
     */
    protected Int2IntMap keyMap;

    protected BTreeIndex() {
        // empty constructor for kryo
    }

    /**
     * Creates an immutable index instance.
     *
     */
    public BTreeIndex(CompactIntSequence positions,
                      CompactIntSequence predicates,
                      CompactIntSequence objects,
                      RankSelect subjectBoundaries,
                      RankSelect predicateBoundaries,
                      TripleOrder order) {

        super(predicates, objects, subjectBoundaries, predicateBoundaries, order, 0);
        this.positions = positions;
        this.order3 = order;

        if (order.equals(TripleOrder.SPO)) {
            type = TripleRole.SUBJECT;
        } else if (order.equals(TripleOrder.POS)
                || order.equals(TripleOrder.PSO)) {
            type = TripleRole.PREDICATE;
        }

        if (type.equals(TripleRole.PREDICATE)) {

            // Math.toIntExact throws ArithmeticException if the size or an id does not fit in an
            // int. For positions [4, 9, 12] the map becomes {4→0, 9→1, 12→2}.
            int keys[] = new int[Math.toIntExact(positions.getSize())];
            int vals[] = new int[keys.length];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = Math.toIntExact(positions.get(i));
                vals[i] = i;
            }
            keyMap = new Int2IntOpenHashMap(
                    keys,
                    vals
            );
        }
    }

    @Override
    public long totalCount() {
        return secondBitmap.getSize();
    }

    /**
     * Uses the hash map when present, where a missing key gives -1, and otherwise binary-searches
     * the whole positions sequence.
     */
    private long lookupPosition(long key) {
        if (keyMap != null) {
            return keyMap.getOrDefault((int)key, -1);
        }
        return positions.binarySearch(key, 0, positions.getSize()-1);
    }

    @Override
    public SizedTripleIterator<IdTriple> matches(IdTriple matcher) {

        // additional safety
        if (type.equals(TripleRole.PREDICATE) && matcher.getPredicate() != 0L) {
            // For a predicate-first index, a predicate id that is not one of its keys cannot match
            // anything.
            if (!this.contains(matcher.getPredicate())) {
                return EmptyResultIterator.empty();
            }
        }

        if (count() == 0 || matcher.hasNegativeEager()) {
            return EmptyResultIterator.empty();
        }

        // Works on a copy, so the caller's matcher keeps its SPO layout after the reorder.
        IdTriple adaptedMatcher = new IdTriple(matcher);
        TripleOrder.reorder(adaptedMatcher, TripleOrder.SPO, this.order3);


        switch (adaptedMatcher.toPattern()) {

            case "???":
            case "S??":
            case "SP?":
            case "SPO":
                return new RecordIterator<>(this, adaptedMatcher, IdTriple::new);

            // Only the second component is bound, so one record iterator is made per first-layer
            // id. The same adaptedMatcher is reused, with its subject overwritten for each id, and
            // the results are chained.
            case "?P?":
                final ArrayList<SizedTripleIterator<IdTriple>> list = new ArrayList<>();

                // one record iterator per id of the first layer
                positions.iterator().forEachRemaining((LongConsumer) id -> {
                    adaptedMatcher.setSubject(id);
                    list.add(new RecordIterator<>(this, adaptedMatcher, IdTriple::new));
                });

                return new ConcatCursor<>(list);

            default:
                // Patterns that bind a later component without binding an earlier one, such as
                // "??O", land here.
                throw new IllegalStateException("Pattern not supported: " + adaptedMatcher.toPattern());
        }
    }

    @Override
    public Iterator<Long> ids() {
        return new BitmapIdIterator(firstLayer.getValues());
    }

    @Override
    public Iterator<Long> idsBetween(long from, long to) {
        return new BitmapIdIterator(firstLayer.getValues(), from, to);
    }

    @Override
    public Iterator<Long> idsAfter(long id) {
        long pos;
        if (type.equals(TripleRole.PREDICATE)) {
            pos = keyMap.getOrDefault((Math.toIntExact(id)), -1);
        } else {
            pos = positions.binarySearch(id, 0, positions.getSize() - 1);
        }

        if (pos < 0) {
            return Collections.emptyIterator();
        }

        // The id's index selects its group: the range runs from just after the pos-th set boundary
        // bit to just after the next set bit.
        return idsBetween(firstBits.select1(pos)+1, firstBits.select1(pos+1)+1);
    }

    @Override
    public IdCursor cursor() {
        return new IdCursor(this);
    }

    @Override
    public FilteredCursor filteredCursor(Set<Long> set) {
        return new FilteredCursor(this, set);
    }

    @Override
    public Iterator<Long> idsIn(Set<Long> set) {
        return new SetFilterIterator(new IdCursor(this), set);
    }



    @Override
    public boolean contains(long id) {
        // Reports membership by looking the id up with the same hash-or-binary-search split as
        // indexOf.
        if (type.equals(TripleRole.PREDICATE)) {
            return keyMap.getOrDefault((Math.toIntExact(id)), -1) != -1;
        } else {
            return positions.binarySearch(id, 0, positions.getSize() - 1) >= 0;
        }
    }

    @Override
    public long indexOf(long id) {
        if (type.equals(TripleRole.PREDICATE)) {
            // Returns the id's index in positions, or -1 from the hash map when it is absent.
            return keyMap.getOrDefault((Math.toIntExact(id)), -1);
        } else {
            return positions.binarySearch(id, 0, positions.getSize()-1);
        }
    }

    @Override
    public Collection<Integer> keys() {
        return keyMap.keySet();
    }

    @Override
    public CompactIntSequence idList() {
        return positions;
    }


    @Override
    public TripleRole statistics() {
        // Reports the first layer's role as the statistics value.
        return type;
    }


    @Override
    public Object backing() {
        return order3;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // Field order here must match read, which consumes type, positions and keyMap in the same
        // sequence after the inherited state.
        super.write(kryo, output);
        kryo.writeClassAndObject(output, type);
        kryo.writeClassAndObject(output, positions);
        kryo.writeClassAndObject(output, keyMap);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        this.type = (TripleRole) kryo.readClassAndObject(input);
        this.positions = (CompactIntSequence) kryo.readClassAndObject(input);
        this.keyMap = (Int2IntMap) kryo.readClassAndObject(input);
    }
}
