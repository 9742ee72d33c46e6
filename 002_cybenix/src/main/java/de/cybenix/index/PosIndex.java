/*
 * Maps each predicate ID to a CompactIntArray of positions in the order buildPosIndex gives them.
 * Queries on a predicate or a full scan feed those positions to a SubjectTripleIterator over the
 * QuadSource. The QuadSource field is transient, so load sets it again after reading the file.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.rdf.bitmap.quadruples.QuadSource;
import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.compact.CompactIntArray;
import de.cybenix.rdf.util.io.DictionaryFileIo;
import de.cybenix.rdf.util.io.DictionaryFormats;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class PosIndex implements Serializable {
    public static final String POS_INDEX_NAME = "posPredicateIndex";

    private TreeMap<Long, CompactIntArray> predicateLists;
    private transient QuadSource dictionary;

    private Set<String> supportedPatterns;

    PosIndex(TreeMap<Long, CompactIntArray> predicateLists, QuadSource dictionary) {
        this.predicateLists = predicateLists;
        this.dictionary = dictionary;
        init();
    }

    /**
     * Leaves all fields unset and does not call init.
     */
    private PosIndex() {
    }

    public static PosIndex load(Path file, QuadSource dictionary) {
        final PosIndex loaded = (PosIndex) DictionaryFileIo.read(DictionaryFormats.getConfiguration(), file);
        loaded.dictionary = dictionary;
        return loaded;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<String>();
        // Only "?P?" is advertised, although query also answers "???".
        supportedPatterns.add("?P?");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    public void save(final Path file) {
        DictionaryFileIo.write(DictionaryFormats.getConfiguration(), file, this);
    }

    public QuadSource getDictionary() {
        return dictionary;
    }

    public boolean supports(String triplePattern) {
        return supportedPatterns.contains(triplePattern);
    }

    public SubjectTripleIterator query(Triple2 triple) {
        final String triplePattern = triple.getPattern();
        // startsWith means a pattern with more characters after ?P? also takes this branch. An
        // unknown predicate gives an empty iteration, not an error.
        if (triplePattern.startsWith("?P?")) {
            final CompactIntArray list = predicateLists.get(triple.getPredicate());
            final Iterator iterator = list == null ? Collections.emptyIterator(): new IdListIterator(list);
            return new SubjectTripleIterator(dictionary, iterator);
        }
        if (triplePattern.startsWith("???")) {
            // TreeMap values come in ascending predicate order, so the concatenation lists each
            // predicate's positions in turn.
            final Iterator iterator =
                        Iterators.concat(predicateLists.values().stream().map(IdListIterator::new).iterator());
            return new SubjectTripleIterator(dictionary, iterator);
        }
        throw new IllegalArgumentException("Triple pattern "+ triplePattern +" cannot be resolved on this index.");
    }

    /**
     * Returns the live map, not a copy, so changes affect later queries.
     */
    public Map<Long, CompactIntArray> getPredicateLists() {
        return predicateLists;
    }

    public QuadSource getDictionaryRef() {
        return dictionary;
    }

}
