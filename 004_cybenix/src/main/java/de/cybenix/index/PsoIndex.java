package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;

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
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;
import org.roaringbitmap.RoaringBitmap;

public class PsoIndex implements TripleIndex2, Serializable {

    public static final String indexName = "psoPredicateIndex";

    /**
     * Maps each predicate to a bitmap of keys. A RoaringBitmap iterates in ascending order, so
     * keys reach TripleIterator sorted within each predicate.
     */
    private final TreeMap<Long, RoaringBitmap> predicateMap;

    /**
     * Not serialized. load sets it from its argument, and a loaded instance has no index before
     * that.
     */
    @Unmetered
    private transient BitmapTriples index;

    private Set<String> supportedPatterns;

    public PsoIndex(TreeMap<Long, RoaringBitmap> predicateMap, BitmapTriples index) {
        this.predicateMap = predicateMap;
        this.index = index;
        init();
    }

    /**
     * Failures are printed and then rethrown as IllegalStateException. supportedPatterns comes
     * back with the object, so init is not called.
     */
    public static PsoIndex load(File indexFile, BitmapTriples triples) {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(indexFile))) {

            PsoIndex loaded = (PsoIndex) ois.readObject();
            loaded.index = triples;
            return loaded;

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private void init() {
        supportedPatterns = new UnifiedSet<>();
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    /**
     * Writes this object with the transient index left out. IO failures are printed and then
     * rethrown as IllegalStateException.
     */
    public void save(String path) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {
            oos.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public BitmapTriples getIndex() {
        return index;
    }

    @Override
    public boolean hasPattern(String pattern) {
        return supportedPatterns.contains(pattern);
    }

    /**
     * Resolves a triple pattern that starts with '?P?' or '???'.
     *
     * @param pattern the triple pattern to resolve
     * @return the iterator to process triple pattern matches
     * @throws IllegalArgumentException if the triple pattern cannot be resolved
     */
    public TripleIterator query(IdTriple pattern) {
        String patternStr = pattern.toPattern();

        // Dispatch is by prefix without hasPattern, so '???' is served here although
        // supportedPatterns lists only '?P?'.
        if (patternStr.startsWith("?P?")) { // bound predicate

            // keys stored for the bound predicate
            RoaringBitmap bitmap = predicateMap.get(pattern.getPredicate());

            // An unknown predicate gives an empty iterator, so the result yields no triples.
            Iterator<Integer> iterator = bitmap == null ? Collections.emptyIterator() : bitmap.iterator();

            return new TripleIterator(index, iterator);
        } else if (patternStr.startsWith("???")) { // all predicates

            // Bitmaps are chained in ascending predicate order, because the map is a TreeMap.
            Stream<Iterator<Integer>> iterStream = predicateMap
                    .values()
                    .stream()
                    .map(RoaringBitmap::iterator);

            return new TripleIterator(index, Iterators.concat(iterStream.iterator()));

        } else {
            throw new IllegalArgumentException("Triple pattern " + patternStr + " cannot be resolved on this index.");
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Long, RoaringBitmap> getPredicateMap() {
        return predicateMap;
    }



    /**
     * Returns the matches of all triples with the given predicate.
     *
     * @param predicate the predicate value to search for
     * @return the iterator to process triple pattern matches
     */
    public TripleIterator queryPredicate(long predicate) {

        // keys stored for the predicate
        RoaringBitmap bitmap = predicateMap.get(predicate);

        // Same lookup as the '?P?' branch of query, with no pattern check. An unknown predicate
        // gives no triples.
        Iterator<Integer> iterator = bitmap == null ? Collections.emptyIterator() : bitmap.iterator();

        return new TripleIterator(index, iterator);
    }

    @Override
    public Iterator match(IdTriple pattern) {
        return query(pattern);
    }
}
