/*
 * Answers "?P?" triple patterns through one RoaringBitmap of row positions per predicate, backed
 * by a BitmapTriples store that resolves those positions. save writes the bitmaps and counts with
 * Java serialization. load reads them back and reattaches the store, which is transient and never
 * written. Predicate IDs are 1-based, so predicate p uses bitmap slot p - 1.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;
import org.roaringbitmap.RoaringBitmap;

public class PredicateIndex implements TripleIndex2, Serializable {

    public static final String NAME = "predicateIndex";
    private RoaringBitmap[] bitmaps;
    /**
     * jamm's MemoryMeter skips this field, so the measured size excludes the shared store.
     */
    @Unmetered
    private transient BitmapTriples store;
    private final long tripleCount;
    private Set<String> patterns;

    PredicateIndex(RoaringBitmap[] bitmaps, BitmapTriples store, long tripleCount) {
        this.bitmaps = bitmaps;
        this.store = store;
        this.tripleCount = tripleCount;
        init();
    }

    private PredicateIndex(BitmapTriples store, long tripleCount) {
        this.store = store;
        this.tripleCount = tripleCount;
        init();
    }

    /**
     * On I/O or class errors the stack trace is printed and null is returned, so callers must
     * check the result.
     */
    public static PredicateIndex load(String filename, BitmapTriples store) {
        try (final ObjectInputStream is = new ObjectInputStream(new FileInputStream(filename))) {
            // Deserialization runs no constructor, so init is not called and patterns comes from
            // the stream.
            final PredicateIndex index = (PredicateIndex) is.readObject();
            // The store must be reattached because the transient field reads back as null.
            index.store = store;
            return index;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init() {
        patterns = new UnifiedSet<>();
        patterns.add("?P?");
        // The set is wrapped as read-only, so hasPattern answers stay fixed at "?P?".
        patterns = Collections.unmodifiableSet(patterns);
    }

    public void save(String filename) {
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(filename))) {
            os.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RoaringBitmap[] getBitmaps() {
        return bitmaps;
    }

    public RoaringBitmap getBitmap(long predicate) {
        // Predicate 1 maps to slot 0; ID 0, or any ID above the array length, throws
        // ArrayIndexOutOfBoundsException.
        return this.bitmaps[((int) predicate) - 1];
    }

    public PsoTripleIterator iterateAll() {
        return new PsoTripleIterator(this);
    }

    public PsoTripleIterator iteratePredicate(long predicate) {
        return new PsoTripleIterator(this, predicate);
    }

    public BitmapTriples getStore() {
        return store;
    }

    public long getTripleCount() {
        return tripleCount;
    }

    @Override
    public boolean hasPattern(String pattern) {
        return patterns.contains(pattern);
    }

    @Override
    public Iterator<IdTriple> match(IdTriple pattern) {
        String patternStr = pattern.toPattern();
        // Any other pattern shape throws IllegalArgumentException, consistent with hasPattern.
        if (patternStr.equals("?P?")) {
            return new PsoTripleIterator(this, pattern.getPredicate());
        } else {
            throw new IllegalArgumentException("Triple pattern " + patternStr + " cannot be resolved on this index.");
        }
    }

    /**
     * The count comes from the bitmap's cardinality, not from the store.
     */
    public long countPredicate(long predicate) {
        return this.bitmaps[((int) predicate) - 1].getCardinality();
    }
}
