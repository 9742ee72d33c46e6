/*
 * Maps each predicate ID to a RoaringBitmap of quad positions, as buildPsoQuadIndex produces.
 * Queries on a predicate or a full scan pass those positions to a SubjectTripleIterator over the
 * attached QuadSource. Storage goes through DictionaryFileIo with the shared format configuration.
 * The QuadSource field is transient, so load sets it again after reading, and buildPosIndex reads
 * this index through getPredicateBitmaps and query.
 */
package de.cybenix.index;

import com.google.common.collect.Iterators;

import de.cybenix.rdf.bitmap.quadruples.QuadSource;
import de.cybenix.rdf.bitmap.triples.Triple2;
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
import org.roaringbitmap.RoaringBitmap;

/**
 * PSO predicate index on SPO-ordered bitmap quadruples.
 */
public class PsoQuadIndex implements Serializable {
    public static final String PSO_QUAD_INDEX_NAME = "psoPredicateIndex";

    private TreeMap<Long, RoaringBitmap> predicateBitmaps;
    private transient QuadSource dictionary;

    private Set<String> supportedPatterns;

    PsoQuadIndex(TreeMap<Long, RoaringBitmap> predicateBitmaps, QuadSource dictionary) {
        this.predicateBitmaps = predicateBitmaps;
        this.dictionary = dictionary;
        init();
    }

    /**
     * Leaves all fields unset and does not call init.
     */
    private PsoQuadIndex() {
    }

    public static PsoQuadIndex load(Path file, QuadSource dictionary) {
        final PsoQuadIndex loaded = (PsoQuadIndex) DictionaryFileIo.read(DictionaryFormats.getConfiguration(), file);
        loaded.dictionary = dictionary;
        return loaded;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<String>();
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
        // startsWith means a longer pattern that begins with ?P? also takes this branch. An
        // unknown predicate gives an empty iteration.
        if (triplePattern.startsWith("?P?")) {
            final RoaringBitmap bitmap = predicateBitmaps.get(triple.getPredicate());
            final Iterator<Integer> iterator = bitmap == null? Collections.emptyIterator(): bitmap.iterator();
            return new SubjectTripleIterator(dictionary, iterator);
        }
        if (triplePattern.startsWith("???")) {
            // TreeMap order makes the concatenation run through predicates in ascending ID order,
            // each bitmap in ascending position order.
            final Iterator<Integer> iterator =
                    Iterators.concat(predicateBitmaps.values().stream().map(RoaringBitmap::iterator).iterator());
            return new SubjectTripleIterator(dictionary, iterator);
        }
        throw new IllegalArgumentException("Triple pattern "+ triplePattern +" cannot be resolved on this index.");
    }

    /**
     * Returns the live map; buildPosIndex uses its key set and the bitmap cardinalities.
     */
    public Map<Long, RoaringBitmap> getPredicateBitmaps() {
        return predicateBitmaps;
    }

    public QuadSource getDictionaryRef() {
        return dictionary;
    }

}
