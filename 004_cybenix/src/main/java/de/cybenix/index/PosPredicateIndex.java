/*
 * Maps each predicate value to a CompactIntSequence of keys and answers '?P?' and '???' patterns
 * by feeding those keys to a TripleIterator over a BitmapTriples index. Persistence uses Java
 * serialization of the whole object. The BitmapTriples field is transient, so load reattaches the
 * index passed in. A bound predicate yields only its own keys, and an unbound one chains all
 * sequences in ascending predicate order.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitvector.CompactIntSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

public class PosPredicateIndex implements Serializable {

    public static final String indexName = "posPredicateIndex";

    /**
     * Keys stay sorted, so the '???' branch visits predicates in ascending order.
     */
    private final TreeMap<Long, CompactIntSequence> predicateMap;

    @Unmetered
    private transient BitmapTriples index;

    private Set<String> supportedPatterns;

    public PosPredicateIndex(TreeMap<Long, CompactIntSequence> predicateMap, BitmapTriples index) {
        this.predicateMap = predicateMap;
        this.index = index;
        init();
    }

    /**
     * Read failures are printed and rethrown as IllegalStateException; the returned object holds
     * whatever index the caller passes, including null.
     */
    public static PosPredicateIndex load(File indexFile, BitmapTriples triples) {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(indexFile))) {

            PosPredicateIndex loaded = (PosPredicateIndex) ois.readObject();
            loaded.index = triples;
            return loaded;

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private void init() {
        supportedPatterns = new UnifiedSet<>();
        // hasPattern is true only for '?P?', while query also takes patterns beginning with '???'.
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    /**
     * Writes the object without the transient index; an IOException is only printed, so a failed
     * save returns normally.
     */
    public void save(String path) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {

            oos.writeObject(this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BitmapTriples getIndex() {
        return index;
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
    public TripleIterator query(IdTriple pattern) {
        String patternStr = pattern.toPattern();

        if (patternStr.startsWith("?P?")) { // bound predicate

            // values stored for the bound predicate
            CompactIntSequence s_values = predicateMap.get(pattern.getPredicate());

            LongValueIterator iterator;
            // A predicate missing from the map gives an empty key iterator rather than null, so
            // the TripleIterator has nothing to return.
            if (s_values == null) {
                iterator = null;
            } else {
                // LongValueIterator converts each value with Math.toIntExact, so a stored value
                // beyond int range throws ArithmeticException when it is reached.
                iterator = new LongValueIterator(s_values);
            }

            return new TripleIterator(index, iterator != null ? iterator : Collections.emptyIterator());
        } else if (patternStr.startsWith("???")) { // all predicates

            Stream<LongValueIterator> iter = predicateMap
                    .values()
                    .stream()
                    .map(LongValueIterator::new)
                    ;

            return new TripleIterator(index, Iterators.concat(iter.iterator()));

        } else {
            throw new IllegalArgumentException("Triple pattern " + patternStr + " cannot be resolved on this index.");
        }
    }

    public Map<Long, CompactIntSequence> getPredicateMap() {
        return predicateMap;
    }

}
