/*
 * Holds a dataset as a dictionary, SPO bitmap triples, PSO and POS predicate indices and a schema
 * index. The public constructor builds both predicate indices eagerly in one pass over all
 * triples, while open loads every part from files and save writes them back. Pattern queries use 0
 * for an unbound part and pick the SPO triples, an index or a full scan by which parts are bound.
 * The schema index is built on first use and then reused, and save forces that build. close
 * releases only the dictionary.
 */
package de.cybenix.build;

import de.cybenix.a.k.log.LogContext;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index.PosPredicateIndex;
import de.cybenix.index.PsoIndex;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.rdf.TripleFilter;

import com.google.common.collect.Iterators;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.roaringbitmap.RoaringBitmap;

/**
 * The compact dataset: the dictionary, the SPO bitmap triples and two predicate indices over
 * the triple positions, PSO (by subject) and POS (by object), plus the schema index that is built
 * from the triples on first use.
 */
public class TripleStore extends TripleAccessor {

    private final CompactDictionary dictionary;
    private final BitmapTriples triples;
    /**
     * Not final because the public constructor fills the predicate indices only inside
     * buildPredicateIndices.
     */
    private PsoIndex psoIndex;
    private PosPredicateIndex posIndex;
    /**
     * Stays null until getSchemaIndex builds it or open loads it from an existing schema file.
     */
    private ClosureIndex schemaIndex;
    /**
     * A null argument becomes an empty set; the steps are only used when the schema index is
     * built.
     */
    private final Set<PreprocessingStep> preprocessingSteps;
    /**
     * Whether the triples were sorted before they were indexed.
     */
    private final boolean sortedTriples;
    /**
     * Only read and set through its accessors; the queries in this class do not consult it.
     */
    private TripleFilter consideredTriples = TripleFilter.ALL_TRIPLES;

    public TripleStore(CompactDictionary dictionary, BitmapTriples triples, Set<PreprocessingStep> preprocessingSteps,
                       boolean sortedTriples) {
        this.dictionary = dictionary;
        this.triples = triples;
        this.preprocessingSteps = preprocessingSteps == null ? Collections.emptySet() : preprocessingSteps;
        this.sortedTriples = sortedTriples;
        // Runs at construction, so creating a store scans every triple once.
        buildPredicateIndices();
    }

    /**
     * Used by open with loaded parts; a schema index built later for such a store gets no
     * preprocessing steps.
     */
    private TripleStore(CompactDictionary dictionary, BitmapTriples triples, PsoIndex psoIndex,
                        PosPredicateIndex posIndex, ClosureIndex schemaIndex) {
        this.dictionary = dictionary;
        this.triples = triples;
        this.psoIndex = psoIndex;
        this.posIndex = posIndex;
        this.schemaIndex = schemaIndex;
        this.preprocessingSteps = Collections.emptySet();
        this.sortedTriples = true;
    }

    /**
     * Each predicate maps to the positions of its triples in the SPO order; PSO keeps them in that
     * order, POS sorts them by object, then subject.
     */
    private void buildPredicateIndices() {
        LogContext.current().info("Generating PSO and POS predicate indices on SPO bitmap triples...");
        TreeMap<Long, RoaringBitmap> positions = new TreeMap<>();
        // Per predicate two parallel lists: [0] holds objects and [1] the SPO positions, paired by
        // list index.
        Map<Long, LongArrayList[]> objectsAndPositions = new TreeMap<>();
        // The index of each triple in SPO iteration order, which both indices store as their
        // entries.
        int position = 0;
        SizedTripleIterator<IdTriple> all = triples.matches(new IdTriple());
        while (all.hasNext()) {
            IdTriple triple = all.next();
            positions.computeIfAbsent(triple.getPredicate(), p -> new RoaringBitmap()).add(position);
            LongArrayList[] pairs = objectsAndPositions.computeIfAbsent(triple.getPredicate(),
                    p -> new LongArrayList[] {new LongArrayList(), new LongArrayList()});
            pairs[0].add(triple.getObject());
            pairs[1].add(position);
            position++;
        }
        // Shrinks each bitmap once all positions are in.
        positions.values().forEach(RoaringBitmap::trim);
        // Width for the largest position, position - 1; 1000 triples give 999, which fits in 10
        // bits, while 0, 1 or 2 triples give 1 bit.
        int bits = Math.max(1, Long.SIZE - Long.numberOfLeadingZeros(Math.max(position - 1, 1)));
        TreeMap<Long, CompactIntSequence> posMap = new TreeMap<>();
        // The sort works in place on index ranges; with objects [7, 3, 7] and positions [0, 1, 2]
        // it yields objects [3, 7, 7] and positions [1, 0, 2].
        objectsAndPositions.forEach((predicate, pairs) -> {
            LongArrayList objects = pairs[0];
            LongArrayList keys = pairs[1];
            // by object, and for one object by position, that is by subject
            it.unimi.dsi.fastutil.Arrays.quickSort(0, keys.size(),
                    (a, b) -> objects.getLong(a) != objects.getLong(b)
                            ? Long.compare(objects.getLong(a), objects.getLong(b))
                            : Long.compare(keys.getLong(a), keys.getLong(b)),
                    (a, b) -> {
                        // The swapper exchanges both lists at the same indices so each object
                        // stays paired with its position.
                        long object = objects.getLong(a);
                        objects.set(a, objects.getLong(b));
                        objects.set(b, object);
                        long key = keys.getLong(a);
                        keys.set(a, keys.getLong(b));
                        keys.set(b, key);
                    });
            // Every predicate's sequence uses the same width, enough for any position in the
            // store.
            CompactIntSequence sequence = new CompactIntSequence(bits, keys.size());
            keys.forEach((long key) -> sequence.add(key));
            posMap.put(predicate, sequence);
        });
        // Bitmaps yield positions in ascending order, so PSO keeps each predicate's triples in SPO
        // order.
        this.psoIndex = new PsoIndex(positions, triples);
        this.posIndex = new PosPredicateIndex(posMap, triples);
        LogContext.current().info("PSO and POS predicate indices successfully generated.");
    }

    /**
     * The triples are read before both indices because each index loader needs them; without a
     * schema file the schema index is left null and built on demand.
     */
    public static TripleStore open(Path spoFile, Path posFile, Path psoFile, Path dictionaryFile,
                                   Path longResourceStoreFile, Path schemaFile) {
        CompactDictionary dictionary = CompactDictionary.load(dictionaryFile, longResourceStoreFile);
        BitmapTriples triples = (BitmapTriples) readObject(spoFile);
        PosPredicateIndex pos = PosPredicateIndex.load(posFile.toFile(), triples);
        PsoIndex pso = PsoIndex.load(psoFile.toFile(), triples);
        ClosureIndex schema = Files.exists(schemaFile) ? (ClosureIndex) readObject(schemaFile) : null;
        return new TripleStore(dictionary, triples, pso, pos, schema);
    }

    /**
     * Files are written in the given order; the schema index is built here first if it has not
     * been built yet.
     */
    public void save(Path spoFile, Path posFile, Path psoFile, Path dictionaryFile, Path schemaFile) {
        writeObject(spoFile, triples);
        posIndex.save(posFile.toString());
        psoIndex.save(psoFile.toString());
        dictionary.save(dictionaryFile);
        writeObject(schemaFile, getSchemaIndex());
    }

    /**
     * The stream is closed by try-with-resources; ClassNotFoundException becomes
     * IllegalStateException and IOException becomes UncheckedIOException.
     */
    private static Object readObject(Path file) {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void writeObject(Path file, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    @Override
    public boolean hasTerm(String value) {
        // A term counts as present if the dictionary gives it an id above 0 under any role.
        for (TripleRole role : TripleRole.values()) {
            if (dictionary.getId(value, role) > 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers every pattern: one with a bound subject or without bound parts from the SPO
     * triples, one with only a bound predicate (and object) from the PSO index, one with only a
     * bound object by a scan. Each triple returned is the same object, refilled.
     */
    @Override
    public Iterator<IdTriple> matchingTriples(IdTriple pattern) {
        long s = pattern.getSubject();
        long p = pattern.getPredicate();
        long o = pattern.getObject();
        if (s > 0L) {
            // Subject and object bound without a predicate: the subject's triples are read from
            // SPO and filtered on the object.
            if (p == 0L && o > 0L) {
                return Iterators.filter(triples.matches(new IdTriple(s, 0L, 0L)), t -> t.getObject() == o);
            }
            return triples.matches(new IdTriple(pattern));
        }
        // No subject but a predicate: PSO yields the predicate's triples, filtered on the object
        // only when one is bound.
        if (p > 0L) {
            Iterator<IdTriple> matches = psoIndex.queryPredicate(p);
            return o > 0L ? Iterators.filter(matches, t -> t.getObject() == o) : matches;
        }
        // Only an object bound: every triple is scanned, so the cost grows with the store size.
        if (o > 0L) {
            return Iterators.filter(triples.matches(new IdTriple()), t -> t.getObject() == o);
        }
        // Reached when no part is above 0, including negative values.
        return triples.matches(new IdTriple(pattern));
    }

    /**
     * Like {@link #matchingTriples(IdTriple)}, but triples of one predicate come ordered by
     * object: the predicates in ascending order from the POS index.
     */
    @Override
    public Iterator<IdTriple> matchingTriplesReverse(IdTriple pattern) {
        long s = pattern.getSubject();
        long p = pattern.getPredicate();
        long o = pattern.getObject();
        // A predicate of 0 or less queries POS over all predicates; subject and object are never
        // passed to the index.
        Iterator<IdTriple> matches = posIndex.query(new IdTriple(0L, p > 0L ? p : 0L, 0L));
        if (s != 0L || o != 0L) {
            // Subject and object are checked afterwards, each only when not 0.
            return Iterators.filter(matches, t -> (s == 0L || t.getSubject() == s) && (o == 0L || t.getObject() == o));
        }
        return matches;
    }

    public Iterator<IdTriple> query(IdTriple pattern) {
        return matchingTriples(pattern);
    }

    /**
     * The triples of one predicate in subject order.
     */
    public SizedTripleIterator<IdTriple> predicateScan(long predicate) {
        // The size is the bitmap's cardinality, 0 for an unknown predicate, whose iterator still
        // comes from queryPredicate.
        RoaringBitmap positions = psoIndex.getPredicateMap().get(predicate);
        return new CountedTriples(psoIndex.queryPredicate(predicate), positions == null ? 0L : positions.getLongCardinality());
    }

    /**
     * The triples of one predicate in object order.
     */
    public SizedTripleIterator<IdTriple> posPredicateScan(long predicate) {
        // The size is the length of the predicate's POS sequence, 0 when the predicate is absent.
        CompactIntSequence positions = posIndex.getPredicateMap().get(predicate);
        return new CountedTriples(posIndex.query(new IdTriple(0L, predicate, 0L)), positions == null ? 0L : positions.getSize());
    }

    public long count() {
        return triples.count();
    }

    @Override
    public CompactDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Returns the same dictionary as getDictionary.
     */
    public CompactDictionary getDictionary2() {
        return dictionary;
    }

    public BitmapTriples getTriples() {
        return triples;
    }

    @Override
    public TripleFilter getConsideredTriples() {
        return consideredTriples;
    }

    public void setConsideredTriples(TripleFilter consideredTriples) {
        this.consideredTriples = consideredTriples;
    }

    /**
     * Built from the schema triples on first use.
     */
    public ClosureIndex getSchemaIndex() {
        // The first call builds the index from this store and its preprocessing steps; later calls
        // return the stored one.
        if (schemaIndex == null) {
            schemaIndex = new AxiomIndexBuilder(this, null, null, null, preprocessingSteps).build();
        }
        return schemaIndex;
    }

    @Override
    public ClosureIndex getIndex() {
        return getSchemaIndex();
    }

    public boolean isSortedTriples() {
        return sortedTriples;
    }

    @Override
    public void close() {
        // Only the dictionary is closed; its IOException is rethrown unchecked.
        try {
            dictionary.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Pairs an iterator with a size counted beforehand; size stays the same while elements are
     * consumed.
     */
    private static final class CountedTriples implements SizedTripleIterator<IdTriple> {
        private final Iterator<IdTriple> source;
        private final long size;

        CountedTriples(Iterator<IdTriple> source, long size) {
            this.source = source;
            this.size = size;
        }

        @Override
        public long size() {
            return size;
        }

        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        @Override
        public IdTriple next() {
            return source.next();
        }
    }
}
