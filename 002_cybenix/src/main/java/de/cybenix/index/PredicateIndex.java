/*
 * Keeps one RoaringBitmap per predicate, in array slot predicate minus 1, together with a
 * TripleStore and a base offset. PredicateIterator uses all three to turn bitmap entries into
 * triples. The index is stored with Java object serialization, and since the TripleStore field is
 * transient, load attaches the caller's store after reading. newIterator walks all predicates,
 * while iteratorFrom and iterate cover a single predicate.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;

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
import org.roaringbitmap.RoaringBitmap;

/**
 * Index on SPO-ordered bitmap triples.
 */
public class PredicateIndex implements TripleIndex, Serializable {
    public static final String PREDICATE_INDEX_NAME = "predicateIndex";

    private RoaringBitmap[] bitmaps;
    private transient TripleStore dictionary;
    /**
     * PredicateIterator adds this to each object value it produces.
     */
    private final long baseOffset;

    private Set<String> supportedPatterns;

    PredicateIndex(RoaringBitmap[] bitmaps, TripleStore dictionary, long baseOffset) {
        this.bitmaps = bitmaps;
        this.dictionary = dictionary;
        this.baseOffset = baseOffset;
        init();
    }

    private PredicateIndex(TripleStore dictionary, long baseOffset) {
        this.dictionary = dictionary;
        this.baseOffset = baseOffset;
        init();
    }

    /**
     * Load this index from a file which was previously generated through serialization.
     */
    public static PredicateIndex load(String filename, TripleStore dictionary) {
        // On an IO error or an unknown class, the stack trace is printed and null is returned, so
        // callers must check the result.
        try (FileInputStream fileInputStream = new FileInputStream(filename);
             ObjectInputStream o = new ObjectInputStream(fileInputStream)) {
            final PredicateIndex predicateIndex = (PredicateIndex) o.readObject();
            predicateIndex.dictionary = dictionary;
            return predicateIndex;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<String>();
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    /**
     * Saves this predicate index via serialization to the designated filename.
     */
    public void save(String filename) {
        // IO errors are printed and not rethrown; the method returns normally either way.
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(filename))) {
            o.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RoaringBitmap[] getBitmaps(){
        return bitmaps;
    }

    public RoaringBitmap bitmapOf(long predicate){
        // Predicate IDs start at 1: predicate 1 reads slot 0, and predicate 0 gives index -1 and
        // throws ArrayIndexOutOfBoundsException.
        return bitmaps[(int) (predicate-1)];
    }

    public PredicateIterator newIterator(){
        return new PredicateIterator(this);
    }

    public PredicateIterator iteratorFrom(long predicate){
        return new PredicateIterator(this, predicate);
    }

    public TripleStore getDictionary() {
        return dictionary;
    }

    public long getBaseOffset() {
        return baseOffset;
    }

    @Override
    public boolean supports(String triplePattern) {
        return supportedPatterns.contains(triplePattern);
    }

    @Override
    public Iterator<Triple2> iterate(Triple2 triple) {
        final String triplePattern = triple.getPattern();
        // Pattern ?P?
        if(triplePattern.equals("?P?")){
            return new PredicateIterator(this, triple.getPredicate());
        }
        else {
            throw new IllegalArgumentException("Triple pattern "+ triplePattern+" cannot be resolved on this index.");
        }
    }

    public long cardinalityOf(long predicate){
        // Uses the same slot rule as bitmapOf; the count is the number of entries in that
        // predicate's bitmap.
        return bitmaps[(int) (predicate-1)].getCardinality();
    }
}
