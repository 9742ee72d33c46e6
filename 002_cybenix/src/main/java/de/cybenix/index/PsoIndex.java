/*
 * Maps each predicate ID to a RoaringBitmap of triple positions, in the form buildPsoIndex
 * produces. Queries pass those positions to an IdTripleIterator over the attached TripleStore. The
 * map is a TreeMap, so full scans visit predicates in ascending order. The index is stored with
 * Java object serialization; the TripleStore field is transient, and load attaches the caller's
 * store. Both load and save print an IO failure and rethrow it wrapped in IllegalStateException.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;

/**
 * PSO predicate index on SPO-ordered bitmap triples.
 */
public class PsoIndex implements TripleIndex, Serializable {
    public static final String PSO_INDEX_NAME = "psoPredicateIndex";

    private final TreeMap<Long, RoaringBitmap> predicateBitmaps;
    private transient TripleStore dictionary;

    private Set<String> supportedPatterns;

    /**
     * init fills supportedPatterns here. A deserialized index gets the field back from the stream,
     * because constructors do not run during deserialization.
     */
    PsoIndex(TreeMap<Long, RoaringBitmap> predicateBitmaps, TripleStore dictionary) {
        this.predicateBitmaps = predicateBitmaps;
        this.dictionary = dictionary;
        init();
    }

    public static PsoIndex load(File file, TripleStore dictionary) {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream o = new ObjectInputStream(fileInputStream)) {
            final PsoIndex psoIndex = (PsoIndex) o.readObject();
            psoIndex.dictionary = dictionary;
            return psoIndex;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }


    private void init() {
        supportedPatterns = new UnifiedSet<String>();
        // Only "?P?" is advertised, although query also answers "???".
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    public void save(String file) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ObjectOutputStream o = new ObjectOutputStream(fileOutputStream)) {
            o.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public TripleStore getDictionary() {
        return dictionary;
    }

    @Override
    public boolean supports(String triplePattern) {
        return supportedPatterns.contains(triplePattern);
    }

    @Override
    public Iterator iterate(Triple2 triple) {
        // Delegates to query, so this also accepts "???" and never consults supports.
        return query(triple);
    }

    public Map<Long, RoaringBitmap> getPredicateBitmaps() {
        return predicateBitmaps;
    }

    public IdTripleIterator iteratePredicate(long predicate) {
        final RoaringBitmap bitmap = predicateBitmaps.get(predicate);
        // An unknown predicate gives an empty iteration, not an error, the same result as the ?P?
        // branch of query.
        final Iterator<Integer> iterator = bitmap == null? Collections.emptyIterator(): bitmap.iterator();
        return new IdTripleIterator(dictionary, iterator);
    }


    public IdTripleIterator query(Triple2 triple) {
        final String triplePattern = triple.getPattern();
        // startsWith means a longer pattern that begins with ?P? also takes this branch.
        if (triplePattern.startsWith("?P?")) {
            final RoaringBitmap bitmap = predicateBitmaps.get(triple.getPredicate());
            final Iterator<Integer> iterator = bitmap == null? Collections.emptyIterator(): bitmap.iterator();
            return new IdTripleIterator(dictionary, iterator);
        }
        if (triplePattern.startsWith("???")) {
            // Chains all bitmaps in ascending predicate order, and each bitmap iterates its
            // positions in ascending order.
            final Iterator<Integer> iterator =
                    Iterators.concat(predicateBitmaps.values().stream().map(RoaringBitmap::iterator).iterator());
            return new IdTripleIterator(dictionary, iterator);
        }
        throw new IllegalArgumentException("Triple pattern "+ triplePattern +" cannot be resolved on this index.");
    }

}
