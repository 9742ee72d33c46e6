package de.cybenix.core.index.triples;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.bitvector.RankSelect;
import de.cybenix.index.iter.EmptyResultIterator;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.index.iter.TripleRangeIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.github.jamm.Unmetered;

/**
 * The BitmapTriples (BT) index stores the set of RDF triples as adjacency lists. It uses compact
 * integer sequences together with bit sequences that mark where each list ends. The triples are
 * added sorted by their components in the order of the index instead of being kept in a table
 * with three columns.
 * <p>
 * The first layer represents the S component of triples. The indexes (1,2,3,...) of this sequence
 * are interpreted as the identifiers of the first layer.
 * <p>
 * The second layer is implemented as a sequence of compressed integer arrays, one array per subject
 * in the graph. There is a one-to-one mapping between the identifiers in the first layer and the
 * arrays in the second one. The entries of the second layer correspond to the identifiers of all
 * connected predicates that are related to different subjects.
 * In other words, the array in the second layer related to S1 stores the predicates related to S1.
 * This allows the systematic association of each P in the second layer with the corresponding S in
 * the first layer. Note that this layer can contain multiple repetitions of the same predicate. If
 * this occurs, there should be at least one different object related to the subject and a shared
 * predicate in the third layer.
 * <p>
 * The third layer is implemented as a sequence of compressed integer arrays, one per existing pair
 * of subject/predicate in the data set. There is a one-to-one mapping between the predicates in the
 * second layer and the arrays in the third one. The entries of the third layer correspond to all
 * connected objects related to different pairs subject/predicate. In other words, the array in the
 * third layer related to P1 stores the objects related to P1. This allows the systematic
 * association of each of the objects in the third layer with the corresponding pair
 * subject/predicate in the second layer.
 */
public class BitmapTriples implements KryoSerializable, Serializable {
    /**
     * Order in which components are stored in the layers. matches() converts SPO patterns into
     * this order before searching.
     */
    protected TripleOrder order3;
    protected IndexedSequence firstLayer;
    protected IndexedSequence secondLayer;

    /**
     * Excluded from jamm memory measurement. These four fields are taken from firstLayer and
     * secondLayer by initBitmaps() and are never serialized on their own, so every deserialization
     * path must call initBitmaps() again.
     */
    @Unmetered
    protected transient CompactIntSequence firstBitmap;
    @Unmetered
    protected transient CompactIntSequence secondBitmap;
    @Unmetered
    protected transient RankSelect firstBits;
    @Unmetered
    protected transient RankSelect secondBits;

    /**
     * Subtracted from the first component when the index is built. TripleListBuilder passes
     * subjectOffset - 1, so a subject range starting at 1000 is stored from 1.
     */
    protected long baseOffset = 0;

    protected BitmapTriples() {
    }

    /**
     * firstBitmap holds the middle values, and firstBits has one bit per middle value, set where
     * that value ends its parent's list. secondBitmap holds the lower values, and secondBits has
     * one bit per lower value, set where that value ends its middle parent's list.
     * BitmapTriplesBuilder.build() passes them in this order.
     */
    public BitmapTriples(CompactIntSequence firstBitmap, CompactIntSequence secondBitmap, RankSelect firstBits, RankSelect secondBits, TripleOrder order3, long baseOffset) {
        this.firstLayer = new IndexedSequence(firstBitmap, firstBits);
        this.secondLayer = new IndexedSequence(secondBitmap, secondBits);
        this.order3 = order3;
        this.baseOffset = baseOffset;
        initBitmaps();
    }

    protected void initBitmaps() {
        this.firstBitmap = firstLayer.getValues();
        this.secondBitmap = secondLayer.getValues();
        this.firstBits = firstLayer.getBitVector();
        this.secondBits = secondLayer.getBitVector();
    }

    /**
     * The pattern is in SPO; 0 (or any value up to 0) leaves a component unbound, and any negative
     * component gives no results. After reordering, only prefixes of the index order can be
     * answered. For example, on a POS index the pattern (0, 5, 0) becomes (5, 0, 0), which gives
     * "S??" and is accepted, while (3, 0, 7) on SPO gives "S?O" and throws. An empty index returns
     * empty before the pattern is checked.
     */
    public SizedTripleIterator<IdTriple> matches(final IdTriple pattern) {
        if (count() == 0 || pattern.hasNegative()) return EmptyResultIterator.empty();
        IdTriple converted = new IdTriple(pattern);
        TripleOrder.reorder(converted, TripleOrder.SPO, order3);
        // After reorder the letters name positions in the index order, not roles.
        String pat = converted.toPattern();
        final TripleRangeIterator results = new TripleRangeIterator<>(BitmapTriples.this, converted, IdTriple::new);
        if (pat.equals("???") || pat.equals("S??") || pat.equals("SP?") || pat.equals("SPO"))
            return results;
        throw new IllegalArgumentException("Pattern " + pat + " not supported on " + order3 + " bitmap triples.");
    }

    /**
     * There is one second-layer entry per stored triple, since the builder drops consecutive
     * duplicates.
     */
    public long count() {
        return secondLayer.getSize();
    }

    public TripleOrder schema() {
        return order3;
    }

    public IndexedSequence bitCursor() {
        return firstLayer;
    }

    public IndexedSequence blockCursor() {
        return secondLayer;
    }

    /*
                    CUSTOM MEMBERS
     */

    private void writeObject(java.io.ObjectOutputStream out)
            throws IOException {
        // Only the non-transient fields are written, which is why readObject has to rebuild the
        // views.
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initBitmaps();
    }

    public CompactIntSequence getFirstBitmap() {
        return firstBitmap;
    }

    public CompactIntSequence getSecondBitmap() {
        return secondBitmap;
    }

    public RankSelect getFirstBits() {
        return firstBits;
    }

    public RankSelect getSecondBits() {
        return secondBits;
    }

    public long getBaseOffset() {
        return baseOffset;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // The field order here must match read() exactly.
        kryo.writeClassAndObject(output, order3);
        kryo.writeClassAndObject(output, firstLayer);
        kryo.writeClassAndObject(output, secondLayer);
        output.writeLong(baseOffset);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        order3 = (TripleOrder)kryo.readClassAndObject(input);
        firstLayer = (IndexedSequence) kryo.readClassAndObject(input);
        secondLayer = (IndexedSequence) kryo.readClassAndObject(input);
        baseOffset = input.readLong();
        // Kryo bypasses the constructor, so the transient views are rebuilt here.
        initBitmaps();
    }
}
