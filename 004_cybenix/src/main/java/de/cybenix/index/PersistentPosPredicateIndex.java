/*
 * Maps each predicate value to a CompactIntSequence of keys and answers '?P?' and '???' patterns
 * by feeding those keys to a CacheTripleIterator over a shared OrderedIndex. Kryo writes the map
 * and the pattern set, but the OrderedIndex is transient, so load must be handed the index and
 * attaches it to the object it reads. A bound predicate yields only its own keys. An unbound one
 * chains every predicate's keys in ascending predicate order, the order in which the TreeMap
 * iterates.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitvector.CompactIntSequence;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

public class PersistentPosPredicateIndex implements Serializable {

    public static final String indexName = "posPredicateIndex";

    private TreeMap<Long, CompactIntSequence> predicateMap;

    /**
     * Transient and excluded from jamm memory measurement; after load it is whatever index the
     * caller passed in.
     */
    @Unmetered
    private transient OrderedIndex cache;

    private Set<String> supportedPatterns;

    PersistentPosPredicateIndex(TreeMap<Long, CompactIntSequence> predicateMap, OrderedIndex cache) {
        this.predicateMap = predicateMap;
        this.cache = cache;
        init();
    }

    private PersistentPosPredicateIndex() {

    }

    public static PersistentPosPredicateIndex load(Path indexFile, OrderedIndex cache) {
        PersistentPosPredicateIndex loaded = (PersistentPosPredicateIndex) KryoFileIO.readOne(KryoRegistrar.createKryo(), indexFile);
        loaded.cache = cache;
        return loaded;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<>();
        // hasPattern answers true only for '?P?', while query also accepts patterns beginning with
        // '???'.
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

        // Matching is by prefix, so any pattern string starting with these three characters takes
        // this branch.
        if (patternStr.startsWith("?P?")) { // bound predicate

            // values stored for the bound predicate
            CompactIntSequence s_values = predicateMap.get(pattern.getPredicate());

            PersistentValueIterator iterator;
            // A predicate absent from the map yields an iterator with no keys instead of null, so
            // the result's hasNext is false at once.
            if (s_values == null) {
                iterator = null;
            } else {
                iterator = new PersistentValueIterator(s_values);
            }

            return new CacheTripleIterator(cache, iterator != null ? iterator : Collections.emptyIterator());
        } else if (patternStr.startsWith("???")) { // all predicates

            // The stream is lazy: each predicate's sequence is wrapped only when Iterators.concat
            // reaches it.
            Stream<PersistentValueIterator> iter = predicateMap
                    .values()
                    .stream()
                    .map(PersistentValueIterator::new)
                    ;

            return new CacheTripleIterator(cache, Iterators.concat(iter.iterator()));

        } else {
            throw new IllegalArgumentException("Triple pattern " + patternStr + " cannot be resolved on this index.");
        }
    }

    public Map<Long, CompactIntSequence> getPredicateMap() {
        return predicateMap;
    }

    public OrderedIndex getCache2() {
        return cache;
    }
}
