/*
 * Maps each predicate ID to a compact array of subject indexes and answers predicate patterns
 * through IdTripleIterator over the attached TripleStore. A "?P?" pattern reads one predicate's
 * list. A "???" pattern concatenates all lists in ascending predicate order, because the map is a
 * TreeMap. The map and the pattern set are serialized with the object. The store is transient and
 * must be passed to load to reattach it.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;
import de.cybenix.rdf.compact.CompactIntArray;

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

public class PosPredicateIndex implements Serializable {

    public static final String indexName = "posPredicateIndex";

    private final TreeMap<Long, CompactIntArray> predicateIndex;
    /**
     * Transient, so after deserialization it stays null until load sets it.
     */
    private transient TripleStore index;
    private Set<String> supportedPatterns;

    PosPredicateIndex(TreeMap<Long, CompactIntArray> predicateMap, TripleStore index) {
        this.predicateIndex = predicateMap;
        this.index = index;
        init();
    }

    /**
     * Any read or cast failure is printed and rethrown as an IllegalStateException.
     */
    public static PosPredicateIndex load(File indexFile, TripleStore index) {
        try (var input = new ObjectInputStream(new FileInputStream(indexFile))) {
            var posIndex = (PosPredicateIndex) input.readObject();
            posIndex.index = index;
            return posIndex;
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
     * An I/O failure is only printed; the method returns normally either way.
     */
    public void save(String filename) {
        try (var output = new ObjectOutputStream(new FileOutputStream(filename))) {
            output.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TripleStore getIndex() {
        return index;
    }

    /**
     * Only "?P?" is listed here, although match also answers patterns starting with "???".
     */
    public boolean supportsPattern(String pattern) {
        return supportedPatterns.contains(pattern);
    }

    public IdTripleIterator match(Triple2 triple) {
        String pattern = triple.getPattern();
        if (pattern.startsWith("?P?")) {
            // include only the matching predicate
            CompactIntArray subjects = predicateIndex.get(triple.getPredicate());
            // A predicate with no entry yields an empty iterator rather than null, so
            // IdTripleIterator simply reports no elements.
            Iterator<Integer> subjectIterator = subjects == null ? Collections.emptyIterator() : new PredicateIdIterator(subjects);
            return new IdTripleIterator(index, subjectIterator);
        } else if (pattern.startsWith("???")) {
            // include all predicates
            return new IdTripleIterator(index,
                    Iterators.concat(predicateIndex.values().stream().map(PredicateIdIterator::new).iterator()));
        } else {
            // Any other pattern, such as one with a bound subject or object, is rejected here.
            throw new IllegalArgumentException("Triple pattern " + pattern + " cannot be resolved on this index.");
        }
    }

    public Map<Long, CompactIntArray> getPredicateIndex() {
        return predicateIndex;
    }
}
