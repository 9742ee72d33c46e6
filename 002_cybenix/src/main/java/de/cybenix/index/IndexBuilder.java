/*
 * Builds the store's index structures from a triple store, a quad source or an existing index. The
 * PSO builders record a bitmap of scan positions for each predicate. buildPosIndex reorders those
 * positions by object, subject and annotation, and buildOpsIndex groups packed predicate-subject
 * pairs by object. buildPosTriples re-encodes a PredicateIndex, one predicate at a time, into a
 * POS TripleStore, and buildPosaIndex hands SPO triples to a quadruple generator. The instance
 * methods share the constructor's dictionary and triple store; the static methods use only their
 * arguments. buildPosIndex needs the PsoQuadIndex that buildPsoQuadIndex returns.
 */
package de.cybenix.index;

import static de.cybenix.rdf.bitmap.triples.TripleComponent.OBJECT;
import static de.cybenix.rdf.bitmap.triples.TripleComponent.PREDICATE;
import static de.cybenix.rdf.bitmap.triples.TripleComponent.SUBJECT;
import static de.cybenix.rdf.bitmap.triples.TripleOrder.POS;
import static de.cybenix.rdf.bitmap.triples.TripleOrder.SPO;

import de.cybenix.rdf.bitmap.quadruples.QuadIterator;
import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.rdf.bitmap.quadruples.BitmapQuadrupleGenerator;
import de.cybenix.rdf.bitmap.quadruples.QuadOrder;
import de.cybenix.rdf.bitmap.quadruples.QuadSource;
import de.cybenix.rdf.bitmap.store.quad.PosaQuadIndex;
import de.cybenix.rdf.bitmap.triples.BitmapTripleBuilder;
import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;
import de.cybenix.rdf.bitmap.triples.iterator.TripleIterator;
import de.cybenix.rdf.compact.CompactIntArray;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.dictionary.Dictionary;
import de.cybenix.memory.MemoryUsage;
import de.cybenix.rdf.util.table.IntColumnTable;
import de.cybenix.rdf.util.types.ComponentRole;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;
import org.tinylog.Logger;

/**
 * Used to build different kind of triple/quadruple indices.
 */
public class IndexBuilder {

    /**
     * Number of scanned entries between two in-loop trims, which shrink bitmap storage while the
     * build is still running.
     */
    private static final long TRIM_INTERVAL = 100_000_000L;
    private final TripleStore tripleStore;
    private final Dictionary dictionary;
    private final long maxSubjectId;


    public IndexBuilder(CompactDictionary dictionary, TripleStore tripleStore) {
        this.dictionary = dictionary;
        this.tripleStore = tripleStore;
        this.maxSubjectId = dictionary.getMaxId(ComponentRole.SUBJECT)+1;
    }

    /**
     * Build a PSO predicate index on SPO-ordered bitmap triples.
     *
     * @return the built index
     */
    public PsoIndex buildPsoIndex(){
        MemoryUsage memoryUsage = new MemoryUsage();
        memoryUsage.markBefore();
        Logger.info("Generating PSO predicate index on SPO bitmap quadruples...");
        final Set<Long> objectIds = new UnifiedSet<>();
        final CompactIntArray objects = tripleStore.getObjects();
        for (long i = 0; i < objects.size(); i++) {
            objectIds.add(objects.get(i));
        }
        // A TreeMap keeps predicate IDs in ascending order, so later walks over values() visit the
        // bitmaps in predicate order.
        TreeMap<Long, RoaringBitmap> predicateBitmaps = new TreeMap<>();
        // Counts triples in the order the search yields them, so each bitmap holds the scan
        // positions of its predicate's triples. Predicates 7, 3, 7 at positions 0, 1, 2 give
        // bitmap 7 = {0, 2} and bitmap 3 = {1}.
        int position = 0;
        int trimCounter = 0;
        final TripleIterator bitmapTripleIterator = tripleStore.search(new Triple2());
        while (bitmapTripleIterator.hasNext()){
            final Triple2 triple = (Triple2) bitmapTripleIterator.next();

            predicateBitmaps.computeIfAbsent(triple.getPredicate(), a ->
                    new RoaringBitmap())
                    .add(position);

            position++;
            trimCounter++;
            // The test is strictly greater, so a trim runs once every 100,000,001 triples and the
            // counter then restarts at 0. System.gc only requests a collection.
            if(trimCounter>TRIM_INTERVAL) {
                trimCounter=0;
                Logger.debug("Optimizing Roaring BitSequence compression...");
                predicateBitmaps.values().forEach(RoaringBitmap::trim);
                Logger.debug("Compression optimization finished.");
                System.gc();
            }
        }

        // The final trim covers triples added since the last in-loop trim, or all of them when
        // fewer than the interval were scanned.
        predicateBitmaps.values().forEach(RoaringBitmap::trim);

        Logger.info("PSO predicate index on SPO bitmap triples successfully generated.");
        Logger.debug(memoryUsage.describeUsage("Predicate Index memory consumption"));
        return new PsoIndex(predicateBitmaps, tripleStore);
    }

    /**
     * Build a PSO predicate index on SPO-ordered bitmap quadruples.
     *
     * @return the built index
     */
    public static PsoQuadIndex buildPsoQuadIndex(QuadSource quads){
        MemoryUsage memoryUsage = new MemoryUsage();
        memoryUsage.markBefore();
        Logger.info("Generating PSO predicate index on SPO bitmap quadruples...");
        final Set<Long> subjectIds = new UnifiedSet<>();
        final CompactIntArray objects = quads.getObjects();
        for (long i = 0; i < objects.size(); i++) {
            subjectIds.add(objects.get(i));
        }
        TreeMap<Long, RoaringBitmap> predicateBitmaps = new TreeMap<>();
        long trimCounter = 0;
        final QuadIterator quadIterator = quads.search(new Annotation());
        while (quadIterator.hasNext()){
            final Annotation quad = quadIterator.nextQuad();

            // The position comes from the quad iterator, not from a counter. RoaringBitmap holds
            // 32-bit values, so the position is narrowed to int.
            predicateBitmaps.computeIfAbsent(quad.getPredicate(), a ->
                    new RoaringBitmap())
            .add((int) quadIterator.getPosition());

            trimCounter++;
            if(trimCounter>TRIM_INTERVAL) {
                trimCounter=0;
                Logger.debug("Optimizing Roaring BitSequence compression...");
                predicateBitmaps.values().forEach(RoaringBitmap::trim);
                Logger.debug("Compression optimization finished.");
                System.gc();
            }
        }

        predicateBitmaps.values().forEach(RoaringBitmap::trim);

        Logger.info("PSO predicate index on SPO bitmap quadruples successfully generated.");
        Logger.debug(memoryUsage.describeUsage("Predicate Index memory consumption"));
        return new PsoQuadIndex(predicateBitmaps, quads);
    }

    /**
     * Build a POS predicate index from the given PSO predicate index on bitmap quadruples.
     *
     * @return the built index
     */
    public static PosIndex buildPosIndex(PsoQuadIndex source){
        MemoryUsage memoryUsage = new MemoryUsage();
        memoryUsage.markBefore();
        Logger.info("Generating POS predicate index on SPO bitmap quadruples...");
        // This is the key set of a TreeMap, so predicates are processed in ascending order.
        final Set<Long> predicates = source.getPredicateBitmaps().keySet();
        TreeMap<Long, CompactIntArray> predicateLists = new TreeMap<>();

        for (long predicate: predicates){
            int cardinality = source.getPredicateBitmaps().get(predicate).getCardinality();
            // One table per predicate, sized to that predicate's bitmap cardinality, which is its
            // number of entries. The columns are object, subject, annotation and source position.
            final IntColumnTable table = new IntColumnTable(4, cardinality);
            // Subject and object are 0 and only the predicate is given, so the iteration covers
            // this predicate's entries in the source index.
            final SubjectTripleIterator bitmapTripleIterator =
                    source.query(new Triple2(0L, predicate, 0L));
            CompactIntArray currentPredicateList = predicateLists.computeIfAbsent(predicate, a ->
                    new CompactIntArray(32, cardinality));
            while(bitmapTripleIterator.hasNext()){
                final Annotation annotation = bitmapTripleIterator.nextTriple();
                // These int casts require object, subject and annotation IDs to fit in 32 bits.
                table.setPending(0, (int) annotation.getObject());
                table.setPending(1, (int) annotation.getSubject());
                table.setPending(2, (int) annotation.getAnnotation());
                // The position column is what ends up in the result list; the other columns only
                // decide its order.
                table.setPending(3, (int) bitmapTripleIterator.currentPosition());
                table.addRow();
            }
            // Sorting on all four columns orders rows by object, then subject, annotation and
            // position. Rows (object 4, subject 9) and (object 2, subject 11) therefore store the
            // second row's position first.
            table.sortByColumns(new int[]{0,1,2,3});
            // Only column 3, the original position, is appended to the predicate's list.
            table.iterator().forEachRemaining(a -> currentPredicateList.append(a[3]));
            currentPredicateList.trim();
        }

        Logger.info("POS predicate index on SPO bitmap quadruples successfully generated.");
        Logger.debug(memoryUsage.describeUsage("Predicate Index memory consumption"));
        return new PosIndex(predicateLists, source.getDictionary());
    }

    /**
     * Build a OPS index on the given triple surfaces.
     */
    public BitmapStore buildOpsIndex() {
        Logger.info("Generating OPS index...");
        // One list per object, indexed by object ID minus 1, so object IDs must run from 1 to
        // getNumberOfObjects.
        final LongArrayList[] objectLists = new LongArrayList[(int) dictionary.getNumberOfObjects()];
        for (int i = 0; i < objectLists.length; i++) {
            objectLists[i] = new LongArrayList();
        }

        final TripleIterator bitmapTripleIterator = tripleStore.search(new Triple2(0L, 0L, 0L));
        long trimCounter=0;
        while (bitmapTripleIterator.hasNext()){
            final Triple2 triple = (Triple2) bitmapTripleIterator.next();
            // The predicate goes in bits 40 and up and the subject in the low 40 bits: predicate 3
            // with subject 9 gives 3298534883337. Subjects must stay below 2^40 to stay decodable.
            // The lists keep scan order and are not sorted.
            objectLists[(int) (triple.getObject()-1)].add(((triple.getPredicate() << 40)|(triple.getSubject())));
            trimCounter++;
        }
        Logger.info("OPS index successfully generated.");

        return new BitmapStore(objectLists);
    }

    /**
     * Build a POS bitmap-triple surface (i.e. TripleStore) for the given predicate index.
     */
    public TripleStore buildPosTriples(PredicateIndex predicateIndex,
                                       byte subjectBase, byte objectBase, long highWatermark){
        MemoryUsage memoryUsage = new MemoryUsage();
        memoryUsage.markBefore();

        Logger.info("Generating POS bitmap triples...");
        // Each pair is packed into one long with 32 bits per part, so a base above 32 is refused
        // before any work starts.
        if (objectBase > 32 || subjectBase > 32)
            throw new IllegalStateException("Cannot encode subjects or objects with larger ID than 2147483647");

        BitmapTripleBuilder builder = new BitmapTripleBuilder(POS, subjectBase, objectBase, highWatermark);

        // Predicate IDs are taken as 1 to getPredicateCount inclusive, and the builder receives
        // their triples in that ascending order.
        for (long predicate = 1; predicate <= dictionary.getPredicateCount(); predicate++) {
            final LongArrayList values = new LongArrayList();
            // iteratorFrom yields only this predicate's triples.
            final Iterator<Triple2> iterator = predicateIndex.iteratorFrom(predicate);
            Logger.debug("Predicate("+predicate+"/"+dictionary.getPredicateCount()+"): " +
                    dictionary.getTerm(predicate, PREDICATE));
            Logger.debug("Adding object-subject pairs...");
            while (iterator.hasNext()) {
                Triple2 next = iterator.next();
                // Object goes in the high 32 bits, subject in the low 32. Object 2, subject 5
                // gives 8589934597. Sorting as unsigned values then orders by object and then
                // subject.
                values.add((next.getObject() << 32) | next.getSubject());
            }

            Logger.debug("Sorting object-subject pairs...");
            // Unsigned comparison keeps the order correct when an object ID has bit 31 set. Such a
            // packed long is negative, and a signed comparison would put it first.
            Collections.sort(values, Long::compareUnsigned);

            // Shift 32 with the roles PREDICATE, OBJECT, SUBJECT undoes the packing above: the
            // high half becomes the object, the low half the subject, and the predicate stays
            // fixed.
            EncodedTripleIterator encodedTriples = new EncodedTripleIterator(predicate, values, (byte) 32, (byte) 32,
                    PREDICATE, OBJECT, SUBJECT);
            Logger.debug("Adding triples for given predicate to index...");
            builder.addTriples(encodedTriples);
        }
        Logger.debug(memoryUsage.describeUsage("POS bitmap triples memory consumption"));
        TripleStore posStore = builder.build();
        Logger.info("POS bitmap triples successfully generated.");
        return posStore;
    }

    /**
     * Build a POSA bitmap-quad surface for the given TripleStore.
     */
    public PosaQuadIndex buildPosaIndex(TripleStore spoTriples) {
        // Rejects any store that is not in SPO order before memory is measured or anything is
        // generated.
        if (!spoTriples.getOrder().equals(SPO))
            throw new IllegalArgumentException("Must be SPO triple component order.");

        MemoryUsage memoryUsage = new MemoryUsage();
        memoryUsage.markBefore();
        Logger.info("Generating POSA bitmap quadruples...");

        // Build POSA
        final BitmapQuadrupleGenerator bqg =
                new BitmapQuadrupleGenerator((CompactDictionary) dictionary, spoTriples);
        PosaQuadIndex posaIndex = bqg.generate(QuadOrder.POSA);

        Logger.info("POSA bitmap quadruples successfully generated.");

        return posaIndex;
    }

    /**
     * Compress all bitmaps using Roaring Bitmap compression.
     */
    public static void trimBitmaps(RoaringBitmap[] bitmaps) {
        Logger.debug("Optimizing Roaring BitSequence compression...");
        for (RoaringBitmap bitmap : bitmaps) {
            // Null slots are skipped, so arrays with empty slots are accepted.
            if (bitmap != null)
                bitmap.trim();
        }
        Logger.debug("Compression optimization finished.");
        // Requests a collection after trimming so that released buffers can be reclaimed.
        System.gc();
    }

}
