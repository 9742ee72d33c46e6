/*
 * Builds secondary indexes over triple and quadruple stores: predicate bitmaps of row positions,
 * per-predicate row lists, per-object lists of packed predicate-subject pairs, and POS bitmap
 * triples. The static builders work from an ordered quadruple index and chain together, since
 * buildPso's result feeds buildPos. The instance builders share the dictionary and store given at
 * construction. buildPosBitmaps reads triples through a PredicateIndex and uses the dictionary's
 * predicate count to visit every predicate ID in ascending order.
 */
package de.cybenix.index;

import de.cybenix.store.triples.quad.TripleIterator;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.BitmapTriplesBuilder;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.bitmap.quad.BitmapQuadrupleGenerator;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index.posting.RowTable;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.store.index.TripleIndex;
import de.cybenix.index.iter.SizedTripleIterator;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.roaringbitmap.RoaringBitmap;

public class IndexBuilder {

    /**
     * Number of inserted rows after which all bitmaps are trimmed, releasing spare capacity
     * periodically during large builds instead of only at the end.
     */
    private static final long COMPRESS_INTERVAL = 100_000_000;

    private final BitmapTriples store;
    private final TermDictionary dictionary;

    /**
     * The dictionary is stored under the wider TermDictionary type; buildPosa casts it back to
     * CompactDictionary, which holds for objects made by this constructor.
     */
    public IndexBuilder(CompactDictionary dictionary, BitmapTriples store) {
        this.dictionary = dictionary;
        this.store = store;
    }

    public static PersistentPsoIndex buildPso(OrderedIndex sourceIndex) {
        LogContext.current().info("Generating PSO predicate index on SPO bitmap quadruples...");
        TreeMap<Long, RoaringBitmap> index = new TreeMap<>();
        long rowCount = 0;
        // An empty OrderedQuad serves as the pattern, and each match's position in the source
        // index becomes its row ID.
        TripleIterator iterator = sourceIndex.select(new OrderedQuad());
        while (iterator.hasNext()) {
            final RoaringBitmap b = index.computeIfAbsent(iterator.nextQuad().getPredicate(), l -> new RoaringBitmap());
            // The position is narrowed to int because RoaringBitmap holds 32-bit values.
            final int row = (int) iterator.position();
            b.add(row);
            rowCount++;
            // The counter resets after each trim, so trimming happens every COMPRESS_INTERVAL + 1
            // rows.
            if (rowCount > COMPRESS_INTERVAL) {
                rowCount = 0;
                LogContext.current().debug("Optimizing Roaring BitSequence compression...");
                index.values().forEach(RoaringBitmap::trim);
                LogContext.current().debug("Compression optimization finished.");
            }
        }
        // This final trim covers the rows added since the last periodic one.
        index.values().forEach(RoaringBitmap::trim);
        LogContext.current().info("PSO predicate index on SPO bitmap quadruples successfully generated.");
        return new PersistentPsoIndex(index, sourceIndex);
    }


    public static PersistentPosPredicateIndex buildPos(PersistentPsoIndex pso) {
        LogContext.current().info("Generating POS predicate index on SPO bitmap quadruples...");
        final Set<Long> predicates = pso.getPredicateMap().keySet();
        final TreeMap<Long, CompactIntSequence> rowIdMap = new TreeMap<>();
        final int[] sortBy = {0, 1, 2, 3};

        for (long predicate : predicates) {
            // The cardinality of the predicate's bitmap sizes both the table and the row ID
            // sequence up front.
            final int cardinality = pso.getPredicateMap().get(predicate).getCardinality();
            final RowTable table = new RowTable(4, cardinality);
            final CacheTripleIterator pattern = pso.query(new IdTriple(0, predicate, 0));
            final CompactIntSequence rowIds = rowIdMap.computeIfAbsent(predicate,
                    l -> new CompactIntSequence(32, cardinality));
            while (pattern.hasNext()) {
                // Insert the triple - predicate will always have the same value
                final OrderedQuad next = pattern.nextTriple();
                // Each triple becomes one row, with object, subject, fourth component and key in
                // columns 0 to 3, each narrowed to int by the cast.
                table.set(0, (int) next.getObject());
                table.set(1, (int) next.getSubject());
                table.set(2, (int) next.getFourth());
                table.set(3, (int) pattern.getKey()); // value contains the key
                table.addRow();
            }
            // Now sort all by object, subject, fourth component and key
            table.sort(sortBy);
            // Only the key column is kept: the keys are appended to rowIds in the order the sorted
            // table yields its rows.
            table.iterator().forEachRemaining(p -> rowIds.add(p[3]));
            rowIds.optimize();
        }
        LogContext.current().info("POS predicate index on SPO bitmap quadruples successfully generated.");
        // The result is given the cache of pso.
        return new PersistentPosPredicateIndex(rowIdMap, pso.getCache());
    }

    /**
     * Trims all non-null bitmaps of the given array.
     * @param index Bitmap index array.
     */
    public static void trimAll(RoaringBitmap[] index) {
        LogContext.current().debug("Optimizing Roaring BitSequence compression...");
        for (RoaringBitmap map : index) {
            if (map != null) {
                map.trim();
            }
        }
        LogContext.current().debug("Compression optimization finished.");
    }

    /**
     * Builds the PSO predicate index (predicate, subject, object) over the triples of the store.
     * @return PSO predicate index on the store's triples.
     */
    public PsoIndex buildPsoTriples() {
        LogContext.current().info("Generating PSO predicate index on SPO bitmap quadruples...");
        TreeMap<Long, RoaringBitmap> index = new TreeMap<>();
        int rowCount = 0;
        // Row IDs are zero-based positions of triples in the order store.matches yields them, so
        // they match the bitmap layout that buildPso produces for quadruples.
        int position = 0;
        SizedTripleIterator ittor = store.matches(new IdTriple());
        while (ittor.hasNext()) {
            final IdTriple triple = (IdTriple) ittor.next();
            final RoaringBitmap b = index.computeIfAbsent(triple.getPredicate(), l -> new RoaringBitmap());
            b.add(position++);
            rowCount++;
            // Same periodic trimming as in buildPso.
            if (rowCount > COMPRESS_INTERVAL) {
                rowCount = 0;
                LogContext.current().debug("Optimizing Roaring BitSequence compression...");
                index.values().forEach(RoaringBitmap::trim);
                LogContext.current().debug("Compression optimization finished.");
            }
        }
        index.values().forEach(RoaringBitmap::trim);
        LogContext.current().info("PSO predicate index on SPO bitmap triples successfully generated.");
        return new PsoIndex(index, store);
    }

    public LongArrayStore buildOps() {
        LogContext.current().info("Generating OPS index...");
        // One list per object ID; object IDs start at 1, so object o lands in slot o - 1.
        final LongArrayList[] index = new LongArrayList[(int) dictionary.getNumberOfObjects()];
        for (int i = 0; i < index.length; i++) {
            index[i] = new LongArrayList();
        }
        SizedTripleIterator ittor = store.matches(new IdTriple(0, 0, 0));
        long rowCount = 0;
        while (ittor.hasNext()) {
            final IdTriple triple = (IdTriple) ittor.next();
            // Packs the predicate above bit 40 and the subject into the low 40 bits. For example,
            // predicate 3 and subject 5 give 3 * 2^40 + 5 = 3298534883333. Subject IDs must stay
            // below 2^40 for the two parts to stay apart.
            index[(int) (triple.getObject() - 1)].add(triple.getPredicate() << 40 | triple.getSubject());
            rowCount++;
        }
        LogContext.current().info("OPS index successfully generated.");
        // Each list keeps the order in which the store yielded its triples; no sorting happens
        // here.
        return new LongArrayStore(index);
    }


    public BitmapTriples buildPosBitmaps(PredicateIndex pso, byte subjectBits, byte objectBits, long subjectOffset) {
        LogContext.current().info("Generating POS bitmap triples...");
        // Both widths must be at most 32 because each object-subject pair is packed into one long
        // with 32 bits per part; larger widths throw IllegalStateException.
        if (objectBits <= 32 && subjectBits <= 32) {
            BitmapTriplesBuilder builder = new BitmapTriplesBuilder(TripleOrder.POS, subjectBits, objectBits, subjectOffset);
            // Predicate IDs are taken to run from 1 to the dictionary's predicate count and are
            // visited in ascending order, so the builder receives predicates in sequence.
            for (long p = 1; p <= dictionary.getPredicateCount(); p++) {
                LongArrayList objSub = new LongArrayList();
                PsoTripleIterator iterator = pso.iteratePredicate(p);
                LogContext.current().debug("Predicate(" + p + "/" + this.dictionary.getPredicateCount() + "): " + this.dictionary.getTerm(p, TripleRole.PREDICATE));
                LogContext.current().debug("Adding object-subject pairs...");
                while (iterator.hasNext()) {
                    IdTriple next = iterator.next();
                    // The object is in the high 32 bits and the subject in the low 32. Example:
                    // object 2, subject 7 gives 2 * 2^32 + 7 = 8589934599. Sorting these longs
                    // as unsigned values orders pairs by object, then subject.
                    objSub.add(next.getObject() << 32 | next.getSubject());
                }
                LogContext.current().debug("Sorting object-subject pairs...");
                // Unsigned comparison keeps an object whose top bit lands in the sign bit after
                // smaller objects; a signed sort would put such objects first.
                Collections.sort(objSub, Long::compareUnsigned);
                // Shifts of 32 undo the packing: the predicate fills the first role once, the high
                // half becomes the object and the low half the subject, so triples reach the
                // builder in predicate, object, subject order.
                EncodedTripleIterator tripleIterator = new EncodedTripleIterator(p, objSub, (byte) 32, (byte) 32, TripleRole.PREDICATE, TripleRole.OBJECT, TripleRole.SUBJECT);
                LogContext.current().debug("Adding triples for given predicate to index...");
                builder.addAll(tripleIterator);
            }
            // build runs only after every predicate's triples have been added.
            BitmapTriples bitmapTriples = builder.build();
            LogContext.current().info("POS bitmap triples successfully generated.");
            return bitmapTriples;
        } else {
            throw new IllegalStateException("Cannot encode subjects or objects with larger ID than " + Integer.MAX_VALUE);
        }
    }


    public TripleIndex buildPosa(BitmapTriples spo, boolean disableReificationRemoval) {
        // Quadruple generation needs the source in SPO order; any other schema throws
        // IllegalArgumentException.
        if (!spo.schema().equals(TripleOrder.SPO)) {
            throw new IllegalArgumentException("Must be SPO triple component order.");
        } else {
            LogContext.current().info("Generating POSA bitmap quadruples...");
            BitmapQuadrupleGenerator generator = new BitmapQuadrupleGenerator((CompactDictionary) dictionary, spo, disableReificationRemoval);
            TripleIndex index = generator.generateLazy(SortOrder.POS);
            LogContext.current().info("POSA bitmap quadruples successfully generated.");
            return index;
        }
    }

}
