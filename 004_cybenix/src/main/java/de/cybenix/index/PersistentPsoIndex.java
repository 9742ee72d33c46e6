/*
 * Maps each predicate value to a RoaringBitmap of keys and answers '?P?' and '???' patterns by
 * passing the bitmap's keys, in ascending order, to a CacheTripleIterator over a shared
 * OrderedIndex. Kryo writes the map and the pattern set, while the OrderedIndex is transient, so
 * load reattaches the index the caller supplies. An unbound predicate chains the bitmaps in
 * ascending predicate order.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.core.index.triples.IdTriple;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;
import org.roaringbitmap.RoaringBitmap;

public class PersistentPsoIndex implements Serializable {

    public static final String indexName = "psoPredicateIndex";

    /**
     * The TreeMap keeps predicates sorted, which fixes the order in which the '???' branch visits
     * them.
     */
    private TreeMap<Long, RoaringBitmap> predicateMap;

    @Unmetered
    private transient OrderedIndex cache;

    private Set<String> supportedPatterns;

    PersistentPsoIndex(TreeMap<Long, RoaringBitmap> predicateMap, OrderedIndex cache) {
        this.predicateMap = predicateMap;
        this.cache = cache;
        init();
    }

    private PersistentPsoIndex() {

    }

    public static PersistentPsoIndex load(Path indexFile, OrderedIndex cache) {
        // The transient cache is not taken from the file, so it must be set here before query is
        // used.
        PersistentPsoIndex loaded = (PersistentPsoIndex) KryoFileIO.readOne(KryoRegistrar.createKryo(), indexFile);
        loaded.cache = cache;
        return loaded;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<>();
        // Only '?P?' is listed, while query also accepts patterns beginning with '???'.
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    public void save(Path path) {
        KryoFileIO.writeOne(KryoRegistrar.createKryo(), path, this);
    }

    public OrderedIndex getCache() {
        return cache;
    }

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
    public CacheTripleIterator query(IdTriple pattern) {
        String patternStr = pattern.toPattern();

        if (patternStr.startsWith("?P?")) { // bound predicate

            // keys stored for the bound predicate
            RoaringBitmap bitmap = predicateMap.get(pattern.getPredicate());

            // RoaringBitmap iterates its set values in ascending order; a missing predicate gives
            // an empty iterator.
            Iterator<Integer> iterator = bitmap == null ? Collections.emptyIterator() : bitmap.iterator();

            return new CacheTripleIterator(cache, iterator);
        } else if (patternStr.startsWith("???")) { // all predicates

            // Each bitmap's iterator is created only when Iterators.concat reaches it.
            Stream<Iterator<Integer>> iterStream = predicateMap
                    .values()
                    .stream()
                    .map(RoaringBitmap::iterator);

            return new CacheTripleIterator(cache, Iterators.concat(iterStream.iterator()));

        } else {
            throw new IllegalArgumentException("Triple pattern " + patternStr + " cannot be resolved on this index.");
        }
    }

    public Map<Long, RoaringBitmap> getPredicateMap() {
        return predicateMap;
    }

    public OrderedIndex getCache2() {
        return cache;
    }
}
