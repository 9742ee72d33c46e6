/*
 * Answers quad lookups from a bitmap triple index stored in one sort order. A query pattern
 * arrives in subject-predicate-object order, is copied and rearranged into this index's order, and
 * is answered by a triple iterator only when its leading pattern letters match one of the accepted
 * prefixes. Each value sequence is also paired with its rank-select bit vector in an indexed
 * sequence. The paired form is what gets serialized, and the bare references are rebuilt from it
 * after Java or Kryo reads, so reads must follow writes field for field.
 */
package de.cybenix.bitmap.quad;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitvector.RankSelect;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.store.triples.quad.EmptyTripleIterator;
import de.cybenix.store.triples.quad.TripleIterator;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.github.jamm.Unmetered;

public class OrderedIndex extends BitmapTriples {
    /**
     * Index order; the constructor derives order3 from it, which fails unless the statement
     * component is fourth.
     */
    protected SortOrder order2;
    /**
     * Serialized pairing of leftIndex with leftBlock; the two transient fields are restored from
     * it.
     */
    protected IndexedSequence indexPair;
    /**
     * jamm skips this field when measuring memory, and Java serialization does not write it;
     * reloadIndexes and readObject refill it from indexPair.
     */
    @Unmetered
    protected transient CompactIntSequence leftIndex;
    @Unmetered
    protected transient RankSelect leftBlock;

    protected OrderedIndex() {
    }

    public OrderedIndex(CompactIntSequence firstBitmap, CompactIntSequence secondBitmap, CompactIntSequence leftIndex, RankSelect firstBits, RankSelect secondBits, RankSelect leftBlock, SortOrder order2, long size) {
        // toTripleFormat throws IllegalArgumentException when the statement component sits in the
        // first three slots, so such orders are rejected here.
        super(firstBitmap, secondBitmap, firstBits, secondBits, order2.toTripleFormat(), size);
        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;
        this.leftIndex = leftIndex;
        this.firstBits = firstBits;
        this.secondBits = secondBits;
        this.leftBlock = leftBlock;
        this.order2 = order2;
        this.order3 = order2.toTripleFormat();
        this.firstLayer = new IndexedSequence(firstBitmap, this.firstBits);
        this.secondLayer = new IndexedSequence(secondBitmap, this.secondBits);
        // This pair is what gets serialized; the transient leftIndex and leftBlock are rebuilt
        // from it after a read.
        this.indexPair = new IndexedSequence(leftIndex, this.leftBlock);
    }

    /**
     * Must run after indexPair is replaced, as read does, so the transient views match the new
     * pair.
     */
    protected void reloadIndexes() {
        this.leftIndex = this.indexPair.getValues();
        this.leftBlock = this.indexPair.getBitVector();
    }

    public SizedTripleIterator<OrderedQuad> query(OrderedQuad pattern) {
        return this.select(pattern);
    }

    public TripleIterator<OrderedQuad> select(OrderedQuad pattern) {
        // An empty index, or any negative component in the pattern, gives an empty iterator before
        // any reordering.
        if (this.count() != 0L && !pattern.hasNegativeEager()) {
            OrderedQuad copy = new OrderedQuad(pattern);
            // Works on a copy so the caller's pattern keeps subject-predicate-object order; with
            // order POS, (10,20,30,0) becomes (20,30,10,0).
            SortOrder.reorder(copy, SortOrder.SPO, this.order2);
            String patternString = copy.toPattern();
            TripleIterator iterator = new TripleIterator<>(this, copy, OrderedQuad::new);
            // only prefix patterns of this index order can be answered
            if (!patternString.startsWith("???") && !patternString.startsWith("S??") && !patternString.startsWith("SP?") && !patternString.startsWith("SPO")) {
                // The message shows the caller's pattern before reordering, not the rearranged
                // copy.
                throw new IllegalArgumentException("Pattern not supported on " + this.order2.toString() + " order: " + pattern.toPattern());
            } else {
                return iterator;
            }
        } else {
            return EmptyTripleIterator.empty();
        }
    }

    public SizedTripleIterator<IdTriple> queryAll() {
        return this.select(new OrderedQuad());
    }

    @Override
    public long count() {
        // Size of the second bitmap sequence; select treats 0 as an empty index.
        return this.secondBitmap.getSize();
    }

    public TripleOrder getTripleFormat() {
        return this.order3;
    }

    public SortOrder getOrder() {
        return this.order2;
    }

    public CompactIntSequence getIndex() {
        return this.leftIndex;
    }

    public RankSelect getBlock() {
        return this.leftBlock;
    }

    public IndexedSequence getIndexPair() {
        return this.indexPair;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Transient fields are not written, so leftIndex and leftBlock travel only inside
        // indexPair.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Repoints each bare sequence and bit vector at the matching deserialized pair so both
        // views agree.
        this.firstBitmap = this.firstLayer.getValues();
        this.firstBits = this.firstLayer.getBitVector();
        this.secondBitmap = this.secondLayer.getValues();
        this.secondBits = this.secondLayer.getBitVector();
        this.leftIndex = this.indexPair.getValues();
        this.leftBlock = this.indexPair.getBitVector();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // The field order here is the wire format: superclass data, then order2, then indexPair.
        // read consumes them in the same sequence.
        super.write(kryo, output);
        kryo.writeClassAndObject(output, this.order2);
        kryo.writeClassAndObject(output, this.indexPair);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        super.read(kryo, input);
        this.order2 = (SortOrder)kryo.readClassAndObject(input);
        this.indexPair = (IndexedSequence)kryo.readClassAndObject(input);
        this.reloadIndexes();
    }

    public SortOrder getSortOrder() {
        return this.order2;
    }
}
