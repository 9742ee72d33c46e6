/*
 * Builds class-to-class (CtC) indices: every triple is placed in a triple index for each pair of
 * class index IDs that its two non-property components belong to. generate makes two passes over
 * all triples, first in PSO and then in POS order. Each pass fills one TripleIndexBuilder per
 * class pair and then writes all of them as positioned indices with running offsets. After both
 * passes the same output gets the offset header, the class IDs, the connection manager built from
 * the recorded inverse modes, and the index ID manager. The output is then closed and read back to
 * build a representative index, which goes to its own file. The four callbacks mark these stages.
 * The current triple is kept in fields that iterateTriples sets and addQuadruple reads.
 */
package de.cybenix.semspect.store.indices.generation;

import com.esotericsoftware.kryo.Kryo;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.HierarchyQueries;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.query.iterator.DatasetTripleIterator;
import de.cybenix.query.iterator.MergeJoinIterator;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.semspect.store.indices.PositionedIndex;
import de.cybenix.semspect.store.indices.ctc.CtcIndexBuilder;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.ctc.TypeMapReceiver;
import de.cybenix.semspect.store.indices.property.CtcAdjacencyBuilder;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.semspect.store.indices.property.CtcIndexSet;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.CtcPositionOffsets;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.persistence.ResultStreams;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.store.index.TripleIndexBuilder;
import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntComparators;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongConsumer;
import de.cybenix.utils.function.LongObjectBiConsumer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class CtcIndicesGenerator extends AbstractIndicesGenerator {

    private final Path                 representativeIndexPath;
    /**
     * When false, the reification and annotation properties stay in the exclusion set; the short
     * constructor keeps this default and no-op callbacks.
     */
    private boolean                            indexReificationTriples = false;
    private Runnable                           onStart                 = () -> {};
    private Runnable                           onIndicesGenerated      = () -> {};
    private Runnable                           onRepresentativeStart   = () -> {};
    private Runnable                           onRepresentativeSaved   = () -> {};
    /**
     * Builders of the running pass, keyed by the packed pair of class index IDs; the map is
     * emptied after each pass is written.
     */
    protected ArrayList<ArrayList<ArrayList<String>>> nestedStrings;
    protected TripleIndexBuilder               currentBuilder;
    private Long2ObjectOpenHashMap<TripleIndexBuilder>    buildersByPair;
    /**
     * Components of the triple being processed, set in iterateTriples and read by addQuadruple.
     */
    private long                               firstCom;
    private long                               secondCom;
    private long                               property;
    private long                               graph;
    private SortOrder                          order;
    /**
     * Counters that run over both passes; offsetCounter gives each written index its start
     * position.
     */
    private final AtomicLong                                totalLength             = new AtomicLong(0L);
    private final AtomicInteger                             offsetCounter           = new AtomicInteger(0);
    private final AtomicLong                                entryCount              = new AtomicLong(0L);
    private final CtcPositionOffsets headerCol               = new CtcPositionOffsets();
    /**
     * Created on the first save and reused by the second pass; it maps each index offset to its
     * packed row and column counts.
     */
    private Int2LongOpenHashMap percentageMap;
    private IntArrayList                                                offsets;
    private long                                                        currentGroup;
    /**
     * Inverse mode of each class pair key, filled by analyzeNodeRoles and used to build the
     * connection manager.
     */
    private Long2ObjectOpenHashMap<de.cybenix.rdf.InverseMode>                        typeMap                 = new Long2ObjectOpenHashMap<>();
    private CtcConnectionManager                                        connectionManager;

    public CtcIndicesGenerator(TripleStore dataset, Path path, Path representativeIndexPath,
            RdfClassHierarchy classHierarchy, ClassHierarchy propertyHierarchy,
            RepresentativeIndex representatives) {
        super(dataset, path, classHierarchy, propertyHierarchy, representatives);
        this.representativeIndexPath = representativeIndexPath;
        // The output file is created here, so building a generator already creates its target
        // file.
        initOutput();
    }

    public CtcIndicesGenerator(TripleStore dataset, Path path, Path representativeIndexPath,
            RdfClassHierarchy classHierarchy, ClassHierarchy propertyHierarchy,
                               RepresentativeIndex representatives, boolean indexReificationTriples,
                               Runnable onStart, Runnable onIndicesGenerated, Runnable onRepresentativeStart,
                               Runnable onRepresentativeSaved) {
        super(dataset, path, classHierarchy, propertyHierarchy, representatives);
        this.representativeIndexPath = representativeIndexPath;
        this.indexReificationTriples = indexReificationTriples;
        this.onStart = onStart;
        this.onIndicesGenerated = onIndicesGenerated;
        this.onRepresentativeStart = onRepresentativeStart;
        this.onRepresentativeSaved = onRepresentativeSaved;
        initOutput();
    }

    private void initOutput() {
        output = createOutput();
        currentGroup = 0;
        // Lookups are done only in the predicate role; IRIs without a node in the property
        // hierarchy are skipped.
        if (indexReificationTriples) {
            // Reification and annotation properties are indexed, so they are removed from the exclusion set
            Set.of(
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#subject",
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#predicate",
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#object",
                            "http://www.w3.org/2002/07/owl#annotatedSource",
                            "http://www.w3.org/2002/07/owl#annotatedProperty",
                            "http://www.w3.org/2002/07/owl#annotatedTarget").stream()
                    .map(i -> dictionary.getId((CharSequence) i, TripleRole.PREDICATE))
                    .map(id -> propertyHierarchy.getNodeMap().get(id))
                    .filter(Objects::nonNull)
                    .forEach(n -> excludedProperties.remove(n.getId()));
        }
    }

    public void generate() {
        onStart.run();

        LogContext.current().debug("Start generating indices...");
        // Reset before starting so that indexingTime measures only this run.
        stopwatch.reset();
        stopwatch.start();

        // First pass in PSO order, second pass in POS order
        buildersByPair = new Long2ObjectOpenHashMap<>();
        // Reassigning typeMap before each pass means the adjacency builder gets only the entries
        // recorded during the POS pass.
        typeMap = new Long2ObjectOpenHashMap<>();
        order = SortOrder.PSO;
        LogContext.current().debug("Start iterating over all triples...");
        iterateTriples();
        buildersByPair.clear();

        buildersByPair = new Long2ObjectOpenHashMap<>();
        typeMap = new Long2ObjectOpenHashMap<>();
        order = SortOrder.POS;
        LogContext.current().debug("Start iterating over all triples...");
        iterateTriples();
        buildersByPair.clear();

        // The header can be written only after both passes, because both add to offsets and
        // percentageMap. The order of the following writes sets the file layout: PSO indices, POS
        // indices, header, class IDs, connection index, ID manager.
        writeHeader();

        writeClassIds();

        connectionManager = new CtcAdjacencyBuilder(
                classHierarchy, indicesIDManager, typeMap).getConnectionManager();

        writeConnectionIndex();

        LogContext.current().debug("Initializing CtC connection map...");
        // The types are handed to the ID manager before writeIdManager, so the serialized manager
        // includes them.
        if (indicesIDManager instanceof TypeMapReceiver) {
            ((TypeMapReceiver) indicesIDManager).setTypes(typeMap, connectionManager);
        }
        LogContext.current().debug("CtC connection map successfully initialized.");

        writeIdManager();

        indexingTime = stopwatch.toString();
        // The output is closed before loadIndices reads the same file back.
        output.close();
        fetchWatch.reset();

        LogContext.current().debug("All CtC indices have been successfully generated.");
        onIndicesGenerated.run();

        onRepresentativeStart.run();
        LogContext.current()
                .debug("Generating CtC representative index...");
        CtcIndexSet indexSet = CtcIndices.loadIndices(outputPath);

        CtcRepresentativeIndex representativeIndex = new CtcIndexBuilder(
                dictionary, indexSet.getFirstIndices(), indexSet.getSecondIndices()).build();
        try {
            // representativeIndexPath needs a parent directory, which is created if it does not
            // exist; onRepresentativeSaved runs only after the write succeeds.
            Files.createDirectories(representativeIndexPath.getParent());
            KryoFileIO.writeOne(KryoConfig.createKryo(), representativeIndexPath, representativeIndex);
            LogContext.current()
                    .debug("Finished generating CtC representative index.");

            onRepresentativeSaved.run();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeHeader() {
        // Offsets are sorted ascending so the header holds them in position order, whatever the
        // builder map's iteration order was.
        offsets.sort(IntComparators.NATURAL_COMPARATOR);
        headerCol.setPositionList(offsets);
        headerCol.setOffsetMap(percentageMap);
        KryoConfig.createKryo().writeClassAndObject(output, headerCol);
    }

    private void iterateTriples() {
        // The TreeSet visits property nodes in their natural order, so builders and typeMap
        // entries are filled in the same property order on every run.
        Set<PropertyNode> propertyNodes = new TreeSet<>(propertyHierarchy.getAllNodes());

        for (PropertyNode prop : propertyNodes) {
            property = prop.getId();
            String propertyTitle = prop.getFirstLabel();

            LogContext.current().debug(
                    "Property (" + property + "/" + propertyNodes.size() + "): "
                            + propertyTitle);
            // Excluded properties and properties of INVERSE direction are skipped, so every triple
            // is indexed under its non-inverse property.
            if (excludedProperties.contains(property)) {
                LogContext.current().debug("   |=> ignored");
                continue;
            }

            if (prop.getType().equals(PropertyDirection.INVERSE)) {
                LogContext.current()
                        .debug("   |=> ignored since it is an inverse property");
                continue;
            }

            SizedTripleIterator iterator = new DatasetTripleIterator(dataset, propertyHierarchy, prop, order,
                    PropertyHierarchyMode.EQUIVALENT_PREDS);
            // Triples of descendant properties are merged in the same order, so a property's index
            // also holds the triples of its sub-properties.
            if (!prop.getSubNodes().isEmpty()) {
                List<SizedTripleIterator<OrderedQuad>> iterators = HierarchyQueries.iteratorsFor(dataset, propertyHierarchy,
                        order, prop, PropertyHierarchyMode.ONLY_DESCENDANT_PREDS);
                iterator = new MergeJoinIterator(iterator, iterators, order);
            }

            while (iterator.hasNext()) {
                OrderedQuad orderedQuad = (OrderedQuad) iterator.next();
                firstCom = orderedQuad.getFirst();

                // A triple is dropped unless both of its components have at least one class index
                // ID.
                Set<Integer> firstIds = getClassIds(firstCom);
                if (firstIds == null || firstIds.isEmpty()) {
                    continue;
                }
                secondCom = orderedQuad.getObject();
                Set<Integer> secondIds = getClassIds(secondCom);
                if (secondIds == null || secondIds.isEmpty()) {
                    continue;
                }
                graph = orderedQuad.getFourth();

                if (Logger.isTraceEnabled()) {
                    // The traced copy gets the first ID of the property node as its predicate, so
                    // the log shows a readable statement.
                    OrderedQuad tracedQuad = new OrderedQuad(orderedQuad);
                    tracedQuad.setPredicate(prop.getIds().iterator().next());
                    LogContext.current()
                            .trace("Next quadruple %s".formatted(tracedQuad.toStringQuad(dictionary)));
                }

                // The triple goes into every combination of class pairs; for example firstIds {1,
                // 2} and secondIds {5} lead to addQuadruple(1, 5) and addQuadruple(2, 5).
                for (int v1 : firstIds) {
                    for (int v2 : secondIds) {
                        addQuadruple(v1, v2);
                    }
                }
            }
        }

        LogContext.current().debug("Iteration finished.");
        saveIterationIndices();
    }

    private void addQuadruple(long firstId, long secondId) {
        // One index builder per pair of class index IDs
        currentGroup = LongPairs.pack(firstId, secondId);
        currentBuilder = buildersByPair.get(currentGroup);

        boolean isNewIndex = currentBuilder == null;
        // Local copy of the current property ID, used for the trace output and the builder's
        // subject slot.
        long property = this.property;

        if (isNewIndex) {
            // A builder is created lazily for each new pair, in the sort order of the running
            // pass; both orders use the same byte widths.
            if (order.equals(SortOrder.PSO)) {
                currentBuilder = new TripleIndexBuilder(SortOrder.PSO,
                        maxIdBytes, predicateBytes, predicateBytes, objectBytes);
                buildersByPair.put(currentGroup, currentBuilder);
            } else if (order.equals(SortOrder.POS)) {
                currentBuilder = new TripleIndexBuilder(SortOrder.POS,
                        maxIdBytes, predicateBytes, predicateBytes, objectBytes);
                buildersByPair.put(currentGroup, currentBuilder);
            } else {
                throw new IllegalStateException("Triple component order not supported.");
            }
        }
        
        if (Logger.isTraceEnabled()) {
            OrderedQuad orderedQuad = new OrderedQuad(firstCom, property, secondCom, graph);
            LogContext.current().trace("Next quadruple %s"
                    .formatted(ResultStreams.toStatement(orderedQuad, propertyHierarchy, dictionary)));
            LogContext.current().trace("Adding quadruple to CtC pair: (" + firstId + ", " + secondId + ")");

        }

        // The property ID goes in the builder's subject slot in both orders. In PSO order the
        // first component fills the predicate slot and the object fills the object slot; in POS
        // order the two are swapped.
        if (order.equals(SortOrder.PSO)) {
            currentBuilder.setCurSubject(property);
            currentBuilder.setCurPredicate(firstCom);
            currentBuilder.setCurObject(secondCom);
            currentBuilder.setCurGraph(graph);
            currentBuilder.flushCurrent();
        } else if (order.equals(SortOrder.POS)) {
            currentBuilder.setCurSubject(property);
            currentBuilder.setCurPredicate(secondCom);
            currentBuilder.setCurObject(firstCom);
            currentBuilder.setCurGraph(graph);
            currentBuilder.flushCurrent();
        } else {
            throw new IllegalStateException("Quadruple component order not supported for CtC indices:" + order);
        }
    }

    /**
     * Turns every builder of the pass into a positioned index, assigns it an offset, writes the
     * whole map as one object, and records the pass's offset range in the header.
     */
    private void saveIterationIndices() {
        LogContext.current().debug("Creating and saving CtC indices of current iteration...");
        AtomicInteger iterationPosMin = new AtomicInteger(Integer.MAX_VALUE);
        AtomicInteger iterationPosMax = new AtomicInteger(Integer.MIN_VALUE);
        // Sized from the first pass's builder count times two, to leave room for the second pass.
        if (percentageMap == null && offsets == null) {
            percentageMap = new Int2LongOpenHashMap(buildersByPair.size() * 2);
            offsets = new IntArrayList(buildersByPair.size() * 2);
        }
        // The counter is increased once per pass before any offset is assigned. For example, with
        // sizes 10 and 4 in the first pass, the offsets are 1 and 11, the counter ends at 15, and
        // the second pass starts at 16.
        offsetCounter.incrementAndGet();

        final Kryo kryo = KryoConfig.createKryo();

        if (!order.equals(SortOrder.PSO) && !order.equals(SortOrder.POS)) {
            throw new IllegalStateException("Order not supported: " + order);
        }

        Long2ObjectOpenHashMap<PositionedIndex> positionedIndices = new Long2ObjectOpenHashMap<>(buildersByPair.size());
        buildersByPair.forEach((LongObjectBiConsumer<TripleIndexBuilder>) (key, value) -> {
            PositionedIndex positionedIndex = new PositionedIndex(
                    value.build(), (int) LongPairs.high32(key), (int) LongPairs.low32(key));

            long size = positionedIndex.size();
            totalLength.addAndGet(size);
            entryCount.incrementAndGet();

            // Offsets are int, so the size is cut to int; which builder gets which offset depends
            // on the map's iteration order.
            int offset = offsetCounter.getAndAdd((int) size);
            offsets.add(offset);
            iterationPosMin.set(Math.min(iterationPosMin.get(), offset));
            iterationPosMax.set(Math.max(iterationPosMax.get(), (int) (offset + size)));

            percentageMap.put(offset, LongPairs.pack(positionedIndex.getRowCount(), positionedIndex.getColCount()));

            positionedIndex.setOffset(offset);
            positionedIndices.put(key, positionedIndex);

            // The subject slot holds property IDs, so this classifies the properties that occur in
            // this class pair.
            analyzeNodeRoles(key, positionedIndex.subjectList());
        });

        kryo.writeClassAndObject(output, positionedIndices);
        output.flush();

        buildersByPair.clear();

        // The PSO pass stores its range with setPosMin/setPosMax and the POS pass with
        // setPsoMin/setPsoMax.
        if (order.equals(SortOrder.PSO)) {
            headerCol.setPosMin(iterationPosMin.get());
            headerCol.setPosMax(iterationPosMax.get());
        } else {
            headerCol.setPsoMin(iterationPosMin.get());
            headerCol.setPsoMax(iterationPosMax.get());
        }
    }

    /**
     * Looks up each property ID of the pair's subject list in the property hierarchy and asks for
     * its given-and-ancestor related nodes, once in non-inverse and once in inverse mode. A
     * non-empty result adds that direction. The collected directions pick the InverseMode stored
     * under the key; if neither is found, no entry is stored.
     */
    private void analyzeNodeRoles(long key, LongArrayList nodeList) {
        if (Logger.isDebugEnabled()) {
            LogContext.current()
                    .info("Analyzing occurring property node roles type for CtC index " + LongPairs.toPairString(key));
        }

        Set<PropertyDirection> relevantNodeTypes = new UnifiedSet<>();
        nodeList.forEach((LongConsumer) subjectId -> {
            PropertyNode n = propertyHierarchy.getAllNodeMap().get(subjectId);
            if (Logger.isDebugEnabled()) {
                LogContext.current().info(n.getFirstLabel());
            }

            boolean subjectHasDescendants = !propertyHierarchy
                    .getRelatedNodes(n, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.NON_INVERSE)
                    .isEmpty();
            boolean subjectHasAscendants = !propertyHierarchy
                    .getRelatedNodes(n, ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, InverseMode.INVERSE).isEmpty();

            if (subjectHasDescendants) {
                relevantNodeTypes.add(PropertyDirection.NON_INVERSE);
            }

            if (subjectHasAscendants) {
                relevantNodeTypes.add(PropertyDirection.INVERSE);
            }
        });

        if (relevantNodeTypes.contains(PropertyDirection.INVERSE)
                && relevantNodeTypes.contains(PropertyDirection.NON_INVERSE)) {
            typeMap.put(key, de.cybenix.rdf.InverseMode.NON_INVERSE_AND_INVERSE);
        } else if (relevantNodeTypes.contains(PropertyDirection.INVERSE)) {
            typeMap.put(key, de.cybenix.rdf.InverseMode.INVERSE_ONLY);
        } else if (relevantNodeTypes.contains(PropertyDirection.NON_INVERSE)) {
            typeMap.put(key, de.cybenix.rdf.InverseMode.NON_INVERSE_ONLY);
        }

        LogContext.current().info("=====================================================");
    }

    protected void writeConnectionIndex() {
        // Written with its class tag, after the header and class IDs, so readers must restore the
        // objects in this order.
        KryoConfig.createKryo().writeClassAndObject(output, connectionManager);
        output.flush();
    }
}
