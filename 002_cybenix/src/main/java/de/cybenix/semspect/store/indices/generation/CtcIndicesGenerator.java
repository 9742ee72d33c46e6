/*
 * Builds the CtC indices: for each pair of class index ids, one BT index holds every triple whose
 * subject maps to the first id and whose object maps to the second through getIndicesIds. generate
 * scans the triples twice, first in subject-first and then in object-first order, and repeats a
 * scan while addQuadrupleToCtcPair leaves pairs unbuilt because free memory ran low. Each scan
 * ends in saveIterationIndices, which turns the builders into IndexLookup objects with byte
 * offsets and records each pair's property roles in ctcConnectionMap. After both orders, the
 * header, the class id set, the closure representative index and the index ID manager follow the
 * per-iteration maps in the same Kryo stream. The file is then closed, reloaded with
 * ClosureIndices and condensed by CtcIndexBuilder into the file at outputFilePath, while a timer
 * runs GarbageCollectionTask every 45 seconds until generate cancels it.
 */
package de.cybenix.semspect.store.indices.generation;

import com.esotericsoftware.kryo.Kryo;

import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.dataset.Ontology;
import de.cybenix.core.dataset.iterators.DescendantPredicateIterator;
import de.cybenix.core.dataset.iterators.PredicateIterator;
import de.cybenix.closure.model.InverseMode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.closure.model.PredicateScope;
import de.cybenix.core.hierarchy.model.PredicateScopes;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.closure.model.TraversalScope;
import de.cybenix.core.triples.access.iterators.TripleIterator;
import de.cybenix.core.triples.bitsequence.builder.BtIndexBuilder;
import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.rdf.bitmap.quadruples.QuadOrder;
import de.cybenix.core.util.MemoryUtils;
import de.cybenix.core.util.PairKeys;
import de.cybenix.core.util.io.DictionaryFileIo;
import de.cybenix.core.util.types.EdgeDirection;
import de.cybenix.core.util.types.NodeRoles;
import de.cybenix.semspect.store.indices.IndexLookup;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.closure.CtcClosureIndex;
import de.cybenix.semspect.store.indices.closure.CtcClosureIndexBuilder;
import de.cybenix.semspect.store.indices.closure.IndicesHeader;
import de.cybenix.semspect.store.indices.ctc.CtcIndexBuilder;
import de.cybenix.semspect.store.indices.ctc.IndexVisitor;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.persistence.QuadrupleFormatter;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntComparators;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongConsumer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

/**
 * Initializes and provides generation for all indices considering the connections between RDF types, i.e., CtC indices.
 *
 * <p>If the available main memory runs low, one or multiple additional iterations over all triples are executed.</p>
 *
 * @see GarbageCollectionTask
 * @see #iterateTriples()
 * @see #generate()
 */
public class CtcIndicesGenerator extends AbstractCtcIndicesGenerator {

    /**
     * Destination of the final CtcIndexBuilder result; it is separate from outputPath, which
     * receives the intermediate Kryo stream.
     */
    private final Path outputFilePath;

    /**
     * The callbacks default to no-ops and only the second constructor replaces them. generate runs
     * onStart first, then onTriplesDone and onCtcDone back to back once the stream is closed, and
     * onFinish only after the representative index is saved.
     */
    private Runnable onStart = () -> {
    };
    private Runnable onTriplesDone = () -> {
    };
    private Runnable onCtcDone = () -> {
    };
    private Runnable onFinish = () -> {
    };

    protected ArrayList<ArrayList<ArrayList<String>>> tripleBuffer;
    protected BtIndexBuilder currentBtIndex;
    /**
     * Builders of the current iteration, keyed by PairKeys.pack(subject class index id, object
     * class index id); the map is cleared after each save.
     */
    private Long2ObjectOpenHashMap<BtIndexBuilder> btIndexMap;
    /**
     * Per-quadruple state that iterateTriples writes and addQuadrupleToCtcPair reads, so both must
     * run on the same thread.
     */
    private long subjectNodeId, objectNodeId, currentPropertyId, predicateId, currentProperty;

    /**
     * generate sets this before each order's loop; it decides the builder order and which node id
     * goes first.
     */
    private QuadOrder componentOrder;
    private final AtomicLong totalIndexBytes = new AtomicLong(0L);
    /**
     * Used as the running byte offset: each save adds 1, and each index adds its byte size.
     */
    private final AtomicInteger indexCounter = new AtomicInteger(0);
    /**
     * Counts the IndexLookup objects created across both orders, while totalIndexBytes sums their
     * byte sizes.
     */
    private final AtomicLong indexCount = new AtomicLong(0L);
    private final IndicesHeader indicesHeader = new IndicesHeader();
    /**
     * Maps each index start offset to the packed min and max node id of that index; it is created
     * on the first save.
     */
    private Int2LongOpenHashMap ctcOffsetMap;
    private IntArrayList indexOffsets;
    /**
     * Smallest start offset and largest end offset of the current order; they are reset before the
     * object-first order and copied into the header on each save.
     */
    private final AtomicInteger orderMinOffset = new AtomicInteger(Integer.MAX_VALUE);
    private final AtomicInteger orderMaxOffset = new AtomicInteger(Integer.MIN_VALUE);
    private long ctcPairKey;

    /**
     * Maps a pair key to the property roles found in its index; a key here marks a pair already
     * saved for the current order, so later iterations do not start it again.
     */
    private Long2ObjectOpenHashMap<NodeRoles> ctcConnectionMap = new Long2ObjectOpenHashMap<>();
    private CtcClosureIndex representativeIndex;

    private Timer scheduleTimer;

    public CtcIndicesGenerator(Ontology ontology,
                               Path indicesFilePath,
                               Path outputFilePath,
                               ResourceRegistry registry,
                               PropertyHierarchy propertyHierarchy,
                               ResourceClassIndex resourceClassIndex) {
        // super runs init, then startGcTimer creates the output file and starts the timer, so
        // constructing a generator already touches the disk.
        super(ontology, indicesFilePath, registry, propertyHierarchy, resourceClassIndex);
        this.outputFilePath = outputFilePath;

        startGcTimer();
    }

    public CtcIndicesGenerator(Ontology ontology,
                               Path indicesFilePath,
                               Path outputFilePath, ResourceRegistry registry, PropertyHierarchy propertyHierarchy,
                               ResourceClassIndex resourceClassIndex,
                               Runnable onStart,
                               Runnable onTriplesDone,
                               Runnable onCtcDone,
                               Runnable onFinish) {
        super(ontology, indicesFilePath, registry, propertyHierarchy, resourceClassIndex);
        this.outputFilePath = outputFilePath;
        this.onStart = onStart;
        this.onTriplesDone = onTriplesDone;
        this.onCtcDone = onCtcDone;
        this.onFinish = onFinish;

        startGcTimer();
    }

    /**
     * Opens the intermediate output and schedules a GC every 45 s after a first delay of 45 s; new
     * Timer() uses a non-daemon thread, which runs until generate cancels the timer.
     */
    private void startGcTimer() {
        this.outputStream = createOutput();
        this.ctcPairKey = 0;

        var gcTimerTask = new GarbageCollectionTask(this);
        this.scheduleTimer = new Timer();
        long delay = 45 * 1000L;
        this.scheduleTimer.schedule(gcTimerTask, delay, delay);
    }

    /**
     * Generates all CtC indices.
     */
    public void generate() {
        this.onStart.run();

        Logger.info("Start generating indices...");
        totalStopwatch.reset();
        totalStopwatch.start();

        // Fresh maps, and iterationRequired is set to true so that the loop below runs at least
        // once.
        btIndexMap = new Long2ObjectOpenHashMap<>();
        ctcConnectionMap = new Long2ObjectOpenHashMap<>();
        iterationRequired = true;

        componentOrder = QuadOrder.SUBJECT_FIRST;
        // Each pass clears the flag first; addQuadrupleToCtcPair sets it again when memory is too
        // low to start a new pair, so passes repeat until one completes without leaving a pair
        // out.
        while (iterationRequired) {
            Logger.info("Start iterating over all triples...");
            iterationRequired = false;
            iterateTriples();
        }

        this.btIndexMap.clear();
        btIndexMap = new Long2ObjectOpenHashMap<>();
        // Resetting ctcConnectionMap makes the object-first order rebuild every pair, so the roles
        // used after both orders come from the object-first indices.
        ctcConnectionMap = new Long2ObjectOpenHashMap<>();
        iterationRequired = true;

        // Fresh bounds, so that the second order's min and max offsets are kept separate in the
        // header.
        orderMinOffset.set(Integer.MAX_VALUE);
        orderMaxOffset.set(Integer.MIN_VALUE);
        componentOrder = QuadOrder.OBJECT_FIRST;
        while (iterationRequired) {
            Logger.info("Start iterating over all triples...");
            iterationRequired = false;
            iterateTriples();
        }

        this.btIndexMap.clear();

        // The header comes after the per-iteration maps because the offsets it stores are known
        // only once all indices are saved.
        writeIndicesHeader();
        writeClassIdSet();

        // Write representative index before the index ID manager.
        this.representativeIndex = new CtcClosureIndexBuilder(registry, this.indicesIDManager, this.ctcConnectionMap).build();
        writeRepresentativeIndex();

        Logger.info("Initializing CtC connection map...");
        // The index ID manager receives the connection map and the representative index only when
        // it implements IndexVisitor; it is written afterwards, so it is serialized in its visited
        // state.
        if (this.indicesIDManager instanceof IndexVisitor) {
            ((IndexVisitor) this.indicesIDManager).visit(this.ctcConnectionMap, this.representativeIndex);
        }
        Logger.info("CtC connection map successfully initialized.");

        writeIndicesIdManager();

        totalGenerationDuration = totalStopwatch.toString();
        // The timer is cancelled and the stream closed before the file is read back below.
        scheduleTimer.cancel();
        this.outputStream.close();

        // Resets the static class-fetch stopwatch that is shared with the base class.
        classFetchStopwatch.reset();

        Logger.info("All CtC indices have been successfully generated.");
        this.onTriplesDone.run();
        this.onCtcDone.run();

        Logger.info("Generating CtC representative index...");
        // Reads back the intermediate file that was just closed; its first and second index sets
        // feed CtcIndexBuilder.
        var closureIndices = ClosureIndices.load(this.outputPath);
        var representativeIndex = new CtcIndexBuilder(this.dictionary, closureIndices.getFirstIndex(), closureIndices.getSecondIndex()).build();
        try {
            // Creates any missing parent directories; an IOException is rethrown unchecked, and
            // onFinish is not run in that case.
            Files.createDirectories(this.outputFilePath.getParent());
            DictionaryFileIo.save(KryoConfig.createKryo(), this.outputFilePath, representativeIndex);
            Logger.info("Finished generating CtC representative index.");
            this.onFinish.run();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeIndicesHeader() {
        // Sorted in place so that the header stores the offsets in ascending order.
        indexOffsets.sort(IntComparators.NATURAL_COMPARATOR);

        this.indicesHeader.setIndexOffsets(indexOffsets);
        this.indicesHeader.setCtcOffsets(ctcOffsetMap);
        Kryo kryo = KryoConfig.createKryo();
        kryo.writeClassAndObject(this.outputStream, this.indicesHeader);
    }

    private void iterateTriples() {
        // The TreeSet visits properties in their natural order; the log shows each property id
        // against the total number of properties.
        var propertyNodeSet = new TreeSet<>(propertyHierarchy.getProperties());
        for (var currentPropertyNode : propertyNodeSet) {
            currentPropertyId = currentPropertyNode.getId();
            var currentPropertyLabel = currentPropertyNode.getLabel().orElse("BLANK");
            Logger.info("Property (" + currentPropertyId + "/" + propertyNodeSet.size() + "): " + currentPropertyLabel);

            // Skip ignored properties
            if (ignoredPropertyIds.contains(currentPropertyId)) {
                Logger.info("   |=> ignored");
                continue;
            }

            if (currentPropertyNode.getDirection().equals(EdgeDirection.INVERSE)) {
                Logger.info("   |=> ignored since it is an inverse property");
                continue;
            }

            // Covers the triples of the property and its equivalent predicates; for a property
            // with sub-properties it is chained with descendant iterators, so their triples are
            // also recorded under currentPropertyId.
            TripleIterator descendantQuadrupleIterator = new PredicateIterator(ontology, propertyHierarchy, currentPropertyNode, componentOrder, PredicateScope.EQUIVALENT_PREDS);
            if (!currentPropertyNode.getSubProperties().isEmpty()) {
                List<PredicateIterator> propertyIterators = PredicateScopes.descendantScope(ontology, propertyHierarchy, componentOrder,
                                                                                            currentPropertyNode, PredicateScope.ONLY_DESCENDANT_PREDS);
                descendantQuadrupleIterator = new DescendantPredicateIterator(descendantQuadrupleIterator, propertyIterators, componentOrder);
            }

            while (descendantQuadrupleIterator.hasNext()) {
                Annotation quadruple = descendantQuadrupleIterator.next();
                subjectNodeId = quadruple.getSubjectId();
                var subjectIndicesIdArray = getIndicesIds(subjectNodeId);
                // A subject without class index ids contributes to no pair, so the object is
                // looked up only when the subject has ids.
                if (subjectIndicesIdArray == null || subjectIndicesIdArray.isEmpty()) {
                    continue;
                }

                objectNodeId = quadruple.getObjectId();

                var objectIndicesIdArray = getIndicesIds(objectNodeId);

                if (objectIndicesIdArray == null || objectIndicesIdArray.isEmpty()) {
                    continue;
                }

                predicateId = quadruple.getPredicateId();

                if (Logger.isTraceEnabled()) {
                    var loggedQuadruple = new Annotation(quadruple);
                    loggedQuadruple.setPropertyId(currentPropertyNode.getEquivalentIds().iterator().next());
                    Logger.trace("Next quadruple %s".formatted(loggedQuadruple.describe(dictionary)));
                }

                // Cross product: a subject in 2 classes and an object in 3 add the quadruple to 6
                // pairs.
                for (var subjectIndicesId : subjectIndicesIdArray) {
                    long branchNodeId = subjectIndicesId;

                    for (var objectIndicesId : objectIndicesIdArray) {
                        long objectBranchNodeId = objectIndicesId;
                        addQuadrupleToCtcPair(branchNodeId, objectBranchNodeId);
                    }
                }
            }
        }

        // After all quadruples of the current iteration have been added, the CtC index objects are written to the output stream.
        saveIterationIndices();
    }

    /**
     * Adds the current quadruple to the BT index of the given CtC pair, creating that index if memory allows.
     *
     * @param subjectId Index ID of the subject's class
     * @param objectId  Index ID of the object's class
     */
    private void addQuadrupleToCtcPair(long subjectId, long objectId) {
        // Called for every quadruple but acts only when iterationRequired is already set and free
        // memory is critical; the pairs it drops are rebuilt in a later iteration, because they
        // are not yet in ctcConnectionMap.
        this.freeMemoryIfCritical(btIndexMap);
        ctcPairKey = PairKeys.pack(subjectId, objectId);

        currentBtIndex = btIndexMap.get(ctcPairKey);
        boolean newBtIndex = currentBtIndex == null;

        currentProperty = currentPropertyId;

        if (newBtIndex) {
            // No new pairs once another iteration is required, and none already written in an earlier iteration.
            if (iterationRequired || ctcConnectionMap.containsKey(ctcPairKey)) {
                return;
            }

            // Memory is checked only when a new pair would start; existing builders keep receiving
            // quadruples after iterationRequired is set, so each pair begun in this iteration is
            // completed unless freeMemoryIfCritical drops it.
            availableMemory = MemoryUtils.freeMemory();
            if (availableMemory < this.maxGeneratorMemory) {
                iterationRequired = true;
                Logger.info("Maximum number of parallel BT indices generator objects reached.");
                Logger.info("Available main memory capacity of current iteration: " + availableMemory + " MB");
                Logger.info("Current number of generated indices: " + ctcConnectionMap.keySet().size());
                Logger.info("Another iteration over all triples required.");
                return;
            }

            // Both orders use the same bit width and byte codes; only the QuadOrder differs.
            if (componentOrder.equals(QuadOrder.SUBJECT_FIRST)) {
                currentBtIndex = new BtIndexBuilder(QuadOrder.SUBJECT_FIRST, nodeIdBits, objectCode, objectCode, subjectPrefixCode);
                btIndexMap.put(ctcPairKey, currentBtIndex);
            }
            else if (componentOrder.equals(QuadOrder.OBJECT_FIRST)) {
                currentBtIndex = new BtIndexBuilder(QuadOrder.OBJECT_FIRST, nodeIdBits, objectCode, objectCode, subjectPrefixCode);
                btIndexMap.put(ctcPairKey, currentBtIndex);
            }
            else {
                throw new IllegalStateException("Triple component order not supported.");
            }
        }

        if (Logger.isTraceEnabled()) {
            var currentQuadruple = new Annotation(subjectNodeId, currentProperty, objectNodeId, predicateId);
            Logger.trace("Next quadruple %s".formatted(QuadrupleFormatter.format(currentQuadruple, this.propertyHierarchy, this.dictionary)));
            Logger.trace("Adding quadruple to CtC pair: (" + subjectId + ", " + objectId + ")");
        }

        if (componentOrder.equals(QuadOrder.SUBJECT_FIRST)) {
            // The property is the visited hierarchy node, while the triple's actual predicate is
            // stored separately.
            currentBtIndex.setProperty(currentProperty);
            currentBtIndex.setSubject(subjectNodeId);
            currentBtIndex.setObject(objectNodeId);
            currentBtIndex.setPredicate(predicateId);
            currentBtIndex.append();
        }
        else if (componentOrder.equals(QuadOrder.OBJECT_FIRST)) {
            currentBtIndex.setProperty(currentProperty);
            // The object-first order swaps subject and object in the builder, so the object node
            // id becomes the leading component.
            currentBtIndex.setSubject(objectNodeId);
            currentBtIndex.setObject(subjectNodeId);
            currentBtIndex.setPredicate(predicateId);
            currentBtIndex.append();
        }
        else {
            throw new IllegalStateException("Quadruple component order not supported for CtC indices:" + componentOrder);
        }
    }

    private void saveIterationIndices() {
        Logger.info("Iteration finished.");
        Logger.info("Creating and saving CtC indices of current iteration...");
        var indexMinOffset = orderMinOffset;
        var indexMaxOffet = orderMaxOffset;

        // Created once, on the first save, with a size taken from that iteration's builder count;
        // later saves keep adding to them.
        if (ctcOffsetMap == null && indexOffsets == null) {
            ctcOffsetMap = new Int2LongOpenHashMap(btIndexMap.size() * 2);
            indexOffsets = new IntArrayList(btIndexMap.size() * 2);
        }

        // Advances the running offset by 1 per save, so offsets start at 1: indices of 100 and 50
        // bytes get offsets 1 and 101, and the next save starts at 152.
        indexCounter.incrementAndGet();
        Kryo kryo = KryoConfig.createKryo();

        if (!componentOrder.equals(QuadOrder.SUBJECT_FIRST) && !componentOrder.equals(QuadOrder.OBJECT_FIRST)) {
            throw new IllegalStateException("Order not supported: " + componentOrder);
        }

        // If no pass of this order built a pair, min and max stay at Integer.MAX_VALUE and Integer.MIN_VALUE.
        var map = getIndexObjectIdForCtcIds(indexMinOffset, indexMaxOffet);

        // The header bounds are overwritten on every save of the same order; because the atomics
        // accumulate over that order's iterations, the last write covers all of them.
        if (componentOrder.equals(QuadOrder.SUBJECT_FIRST)) {
            indicesHeader.setFirstMin(indexMinOffset.get());
            indicesHeader.setFirstMax(indexMaxOffet.get());
        }
        else {
            indicesHeader.setSecondMin(indexMinOffset.get());
            indicesHeader.setSecondMax(indexMaxOffet.get());
        }

        // One map is appended per iteration, so the file holds as many maps as iterations ran in
        // both orders.
        kryo.writeClassAndObject(outputStream, map);
        outputStream.flush();
        // Clearing the builders lets the next iteration start with an empty map.
        this.btIndexMap.clear();
        System.gc();
    }

    /**
     * Maps each CtC pair key to the index lookup object of its BT index.
     */
    private Long2ObjectOpenHashMap<IndexLookup> getIndexObjectIdForCtcIds(AtomicInteger indexMinOffset, AtomicInteger indexMaxOffet) {
        var map = new Long2ObjectOpenHashMap<IndexLookup>(btIndexMap.size());
        btIndexMap.forEach((ctcKey, btIndex) -> {
            var hdtIndex = new IndexLookup(btIndex.getData(), (int) PairKeys.firstOf(ctcKey), (int) PairKeys.secondOf(ctcKey));

            totalIndexBytes.addAndGet(hdtIndex.getByteSize());
            indexCount.incrementAndGet();

            // Reserve an offset range of the index's byte size.
            var currentOffset = indexCounter.getAndAdd((int) hdtIndex.getByteSize());
            indexOffsets.add(currentOffset);

            indexMinOffset.set(Math.min(indexMinOffset.get(), currentOffset));
            // The max tracks end offsets, e.g. an index at offset 101 with 50 bytes raises it to
            // at least 151.
            indexMaxOffet.set(Math.max(indexMaxOffet.get(), (int) (currentOffset + hdtIndex.getByteSize())));

            // Each start offset maps to the index's packed min and max node id.
            ctcOffsetMap.put(currentOffset, PairKeys.pack(hdtIndex.getMinId(), hdtIndex.getMaxId()));

            hdtIndex.setOffset(currentOffset);
            map.put(ctcKey, hdtIndex);

            // These node ids of the index are read as property hierarchy ids by analyzeNodeRoles.
            var propIds = hdtIndex.getNodeIds();
            analyzeNodeRoles(ctcKey, propIds);
        });

        return map;
    }

    /**
     * Analyzes property types of elements in a CTC index.
     */
    private void analyzeNodeRoles(long ctcKey, LongArrayList properties) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("Analyzing occurring property node roles type for CtC index " + PairKeys.describe(ctcKey));
        }

        Set<EdgeDirection> occurredRoles = new UnifiedSet<>();
        properties.forEach((LongConsumer) property -> {
            NodeInfo node = propertyHierarchy.getAllNodes().get(property);

            if (Logger.isDebugEnabled()) {
                Logger.debug(node.getLabel());
            }
            boolean nonInverseProperties = !propertyHierarchy.findNodes(node, TraversalScope.GIVEN_AND_ANCESTOR_NODES, InverseMode.NON_INVERSE).isEmpty();
            boolean inverseProperties = !propertyHierarchy.findNodes(node, TraversalScope.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE).isEmpty();

            if (nonInverseProperties) {
                occurredRoles.add(EdgeDirection.NON_INVERSE);
            }

            if (inverseProperties) {
                occurredRoles.add(EdgeDirection.INVERSE);
            }
        });

        // Both directions yield NON_INVERSE_AND_INVERSE, e.g. when one property has an inverse
        // node among itself and its ancestors and another has a non-inverse one.
        if (occurredRoles.contains(EdgeDirection.INVERSE) && occurredRoles.contains(EdgeDirection.NON_INVERSE)) {
            this.ctcConnectionMap.put(ctcKey, NodeRoles.NON_INVERSE_AND_INVERSE);
        }
        else if (occurredRoles.contains(EdgeDirection.INVERSE)) {
            this.ctcConnectionMap.put(ctcKey, NodeRoles.INVERSE_ONLY);
        }
        else if (occurredRoles.contains(EdgeDirection.NON_INVERSE)) {
            this.ctcConnectionMap.put(ctcKey, NodeRoles.NON_INVERSE_ONLY);
        }

        Logger.debug("=====================================================");
    }

    /**
     * generate calls this after the header and the class id set and before the index ID manager.
     */
    protected void writeRepresentativeIndex() {
        var kryo = KryoConfig.createKryo();
        kryo.writeClassAndObject(this.outputStream, this.representativeIndex);
        this.outputStream.flush();
    }
}
