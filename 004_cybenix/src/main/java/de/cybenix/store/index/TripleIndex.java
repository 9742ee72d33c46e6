package de.cybenix.store.index;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.index.iter.EmptyResultIterator;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.store.triples.quad.EmptyTripleIterator;
import de.cybenix.query.Index;
import de.cybenix.query.cursor.BitmapIdIterator;
import de.cybenix.query.cursor.ConcatCursor;
import de.cybenix.query.cursor.FilteredCursor;
import de.cybenix.query.cursor.IdCursor;
import de.cybenix.query.cursor.RecordIterator;
import de.cybenix.query.cursor.SetFilterIterator;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A bitmap based triple index over a sorted key sequence.
 * Predicate indexes also keep a map from each key to its position.
 */

public class TripleIndex extends OrderedIndex implements Index {
    /**
     * Set from the sort order in the constructor: SPO gives SUBJECT, while POS and PSO give
     * PREDICATE. Every query and lookup branches on it.
     */
    protected TripleRole    kind;
    protected CompactIntSequence sequence;                          // Key set in increasing order
    protected Int2IntMap positionMap; // key -> position, only for predicate indexes


    /**
     * No-arg constructor; the fields are set by read.
     */
    protected TripleIndex() {
    }


    /**
     * keySet must be in increasing order, because the non-predicate lookups binary-search it.
     * Position i in keySet is the key of the i-th first-level group.
     */
    public TripleIndex(CompactIntSequence keySet, CompactIntSequence edges0, CompactIntSequence edges1, CompactIntSequence edges2, RankSelect bitmap0, RankSelect bitmap1, RankSelect bitmap2, SortOrder order) {
        super(edges0, edges1, edges2, bitmap0, bitmap1, bitmap2, order, 0);
        this.sequence = keySet;

        if(order.equals(SortOrder.SPO)) {
            kind = TripleRole.SUBJECT;
        } else if(order.equals(SortOrder.POS) || order.equals(SortOrder.PSO)) {
            kind = TripleRole.PREDICATE;
        }

            // Predicate indexes build a hash map from key to 0-based position. For example, keys
            // [3, 7, 9] give {3→0, 7→1, 9→2}. Math.toIntExact throws ArithmeticException if the
            // size or a key does not fit in an int.
            if (kind.equals(TripleRole.PREDICATE)) {
                int[] keys = new int[Math.toIntExact(keySet.getSize())];
                int[] values = new int[keys.length];
                for(int i = 0; i < keys.length; i++) {
                    keys[i] = Math.toIntExact(keySet.get(i));
                    values[i] = i;
                }
                positionMap = new Int2IntOpenHashMap(keys, values);
            }
        }


    /*
    * Iterators
    */

    @Override
    public SizedTripleIterator<IdTriple> matches(IdTriple query) {
        if(kind.equals(TripleRole.PREDICATE)) {
            //optimization: if no predicate match, return empty result
            if(query.getSecond() != 0 && !contains(query.getSecond()))
                return EmptyResultIterator.empty();
        }
        //optimization: if size is zero, return empty result since there are no facts
        //optimization: if a component of the query is negative, return empty result since there are no facts
        if(count() == 0 || query.hasNegativeEager())
            return EmptyResultIterator.empty();

        // reorder works on the copy, so the caller's query is left as it was. The copy's
        // components are then in this index's order.
        IdTriple reordered = new IdTriple(query);
        TripleOrder.reorder(reordered, TripleOrder.SPO, order3);


        // '?' marks an unbound component (0). Only prefixes of the index order are answered
        // directly, plus "?P?". Any other pattern throws.
        switch (reordered.toPattern()) {
            case "???": //fall through
            case "S??": //fall through
            case "SP?": //fall through
            case "SPO" :
                return new RecordIterator<>(this, reordered, IdTriple::new);
            // Predicate indexes use positionMap, other indexes the key sequence. This yields one
            // iterator per stored key, concatenated in the map's key-set or the sequence order.
            case "?P?":
                List<SizedTripleIterator<IdTriple>> result = new ArrayList<>();
                if (positionMap == null) {
                    for (int i = 0; i < sequence.getSize(); i++) {
                        reordered.setFirst(Math.toIntExact(sequence.get(i)));
                        result.add(new RecordIterator<>(this, reordered, IdTriple::new));
                    }
                    return new ConcatCursor<>(result);
                }
                for (int set : positionMap.keySet()) {
                    reordered.setFirst(set);
                    result.add(new RecordIterator<>(this, reordered, IdTriple::new));
                }
                return new ConcatCursor<>(result);
            default:
                throw new IllegalStateException("Pattern not supported: " + reordered.toPattern());
        }
    }

    /**
     * Same shortcuts and pattern rules as matches, but for OrderedQuad and reordered by order2.
     */
    @Override
    public SizedTripleIterator<OrderedQuad> query(OrderedQuad query) {
        if(kind.equals(TripleRole.PREDICATE)) {
            //optimization: if no predicate match, return empty result
            if(query.getSecond() != 0 && !contains(query.getSecond()))
                return EmptyTripleIterator.empty();
        }
        //optimization: if size is zero, return empty result since there are no facts
        //optimization: if a component of the query is negative, return empty result since there are no facts
        if(count() == 0 || query.hasNegativeEager())
            return EmptyTripleIterator.empty();

        OrderedQuad reordered = new OrderedQuad(query);
        SortOrder.reorder(reordered, SortOrder.SPO, order2);


        switch (reordered.toPattern()) {
            case "???": //fall through
            case "S??": //fall through
            case "SP?": //fall through
            case "SPO" :
                return new IndexIterator<>(this, reordered, OrderedQuad::new);
            case "?P?":
                List<SizedTripleIterator<OrderedQuad>> result = new ArrayList<>();
                if (positionMap == null) {
                    for (int i = 0; i < sequence.getSize(); i++) {
                        reordered.setFirst(Math.toIntExact(sequence.get(i)));
                        result.add(new IndexIterator<>(this, reordered, OrderedQuad::new));
                    }
                    return new ConcatCursor<>(result);
                }
                for (int set : positionMap.keySet()) {
                    reordered.setFirst(set);
                    result.add(new IndexIterator<>(this, reordered, OrderedQuad::new));
                }
                return new ConcatCursor<>(result);
            default:
                throw new IllegalStateException("Pattern not supported: " + reordered.toPattern());
        }

    }

    /*
    * De-referencing
    */



    /**
     * Get the position of the given id in the key sequence.
     * @param id The id to search for
     * @return The position of the id
     */

    public long getPosition(long id) {
        // A predicate index returns -1 for an unknown id. Other indexes return binarySearch's
        // result as is; contains treats any negative result as absent.
        if(kind.equals(TripleRole.PREDICATE)) {
            return positionMap.getOrDefault(Math.toIntExact(id), -1);
        }
        return sequence.binarySearch(id, 0, sequence.getSize() - 1);
    }


    /*
     * Statistics
     */

    @Override
    public CompactIntSequence idList() {
        return sequence;
    }

    /**
     * Return the role of this index (SUBJECT or PREDICATE)
     */
    @Override
    public TripleRole statistics() {
        return kind;
    }

    @Override
    public Object backing() {
        return (Object) order3;
    }

    @Override
    public long totalCount() {
        // Counts the entries of the second layer, not the number of distinct keys.
        return secondBitmap.getSize();
    }

    @Override
    public Collection<Integer> keys() {
        // Only predicate indexes have a positionMap.
        return positionMap.keySet();
    }

    @Override
    public Iterator<Long> ids() {
        return new BitmapIdIterator(firstLayer.getValues());
    }

    @Override
    public Iterator<Long>idsBetween(long start, long end) {
        return new BitmapIdIterator(firstLayer.getValues(), start, end);
    }

    /**
     * The predicate lookup yields -1 for an unknown id, as in getPosition.
     */
    @Override
    public Iterator<Long> idsAfter(long id) {
        long index;
        if(kind.equals(TripleRole.PREDICATE)) {
            index = positionMap.getOrDefault(Math.toIntExact(id), -1);
        } else {
            index = sequence.binarySearch(id, 0, sequence.getSize() - 1);
        }
        if (index < 0) {
            return Collections.emptyIterator();
        }
        // The ids under key position index lie between its select1 bit and the next one. Both
        // bounds are shifted by one before being passed on.
        return idsBetween(firstBits.select1(index) + 1, firstBits.select1(index + 1) + 1);
    }

    @Override
    public IdCursor cursor() {
        return new IdCursor(this);
    }


    @Override
    public FilteredCursor filteredCursor(Set<Long> filter) {
        return new FilteredCursor(this, filter);
    }

    @Override
    public Iterator<Long> idsIn(Set<Long> filter) {
        return new SetFilterIterator(new IdCursor(this), filter);
    }


    @Override
    public boolean contains(long id) {
        if(kind.equals(TripleRole.PREDICATE)) {
            // Stored positions are never negative, so -1 can only mean the key is absent.
            return positionMap.getOrDefault(Math.toIntExact(id), -1) != -1;
        }
        return sequence.binarySearch(id, 0, sequence.getSize() - 1) >= 0;
    }

    /**
     * Return the offset of the id in this index.
     * @param id The ID
     * @return The id's offset
     */

    @Override
    public long indexOf(long id) {
        // Same lookup as getPosition.
        if(kind.equals(TripleRole.PREDICATE)) {
            return positionMap.getOrDefault(Math.toIntExact(id), -1);
        }
        return sequence.binarySearch(id, 0, sequence.getSize() - 1);
    }

    //Serialization

    private void saveState(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    private void restoreState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The layer fields are derived from firstLayer, secondLayer and indexPair. They are
        // reassigned after the stored fields are read.
        stream.defaultReadObject();

        //rebuild the layer fields
        firstBitmap = firstLayer.getValues();
        firstBits = firstLayer.getBitVector();
        secondBitmap = secondLayer.getValues();
        secondBits = secondLayer.getBitVector();
        leftIndex = indexPair.getValues();
        leftBlock = indexPair.getBitVector();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        super.write(kryo, output);
        // The field order here must match read exactly. positionMap is null for subject indexes,
        // and writeClassAndObject records the null.
        kryo.writeClassAndObject(output, kind);
        kryo.writeClassAndObject(output, sequence);
        kryo.writeClassAndObject(output, positionMap);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        this.kind = (TripleRole) kryo.readClassAndObject(input);
        this.sequence =  (CompactIntSequence) kryo.readClassAndObject(input);
        this.positionMap = (Int2IntMap)kryo.readClassAndObject(input);
    }
}
