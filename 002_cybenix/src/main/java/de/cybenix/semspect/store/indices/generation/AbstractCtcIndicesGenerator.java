/*
 * Holds the setup and output helpers shared by CtC index generators. The constructor stores the
 * ontology, registry, property hierarchy and resource class index. init then resolves dictionary
 * ids, collects the class IRIs and their object ids, builds the ClassIndex that maps entities to
 * class index ids, and derives the ignored property node ids plus the byte codes and bit width
 * later handed to BT index builders. A subclass opens the file with createOutput, assigns it to
 * outputStream and appends Kryo objects through the write methods in the order it needs.
 * freeMemoryIfCritical and the two memory thresholds let a subclass spread its work over several
 * iterations when free heap runs low.
 */
package de.cybenix.semspect.store.indices.generation;

import com.esotericsoftware.kryo.io.Output;
import com.google.common.base.Stopwatch;

import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.dataset.Ontology;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.HierarchyNode;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.core.triples.access.TripleComponent;
import de.cybenix.core.util.BitWidths;
import de.cybenix.core.util.MemoryUtils;
import de.cybenix.rdf.RdfSupport;
import de.cybenix.rdf.Vocabulary;
import de.cybenix.semspect.store.indices.ClassIdSet;
import de.cybenix.semspect.store.indices.ctc.BaseIndex;
import de.cybenix.semspect.store.indices.ids.ClassIndex;
import de.cybenix.semspect.store.persistence.KryoConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public abstract class AbstractCtcIndicesGenerator {
    /**
     * Static, so the timing is shared by every generator instance in the JVM; CtcIndicesGenerator
     * resets and restarts it at the start of generate.
     */
    protected static final Stopwatch totalStopwatch = Stopwatch.createUnstarted();
    /**
     * Also static and not final; fetchClassIris replaces it with a freshly started watch each time
     * class IRIs are collected.
     */
    protected static Stopwatch classFetchStopwatch = Stopwatch.createUnstarted();

    /** Free memory threshold below which another iteration over all triples is required. */
    protected final long maxGeneratorMemory = (long) ((Runtime.getRuntime().maxMemory() * 0.15) / (1024 * 1024 * 2));

    /**
     * Lower threshold used by isMemoryCritical; it is computed like maxGeneratorMemory but from
     * 10% instead of 15% of the maximum heap, so it is always the smaller of the two and is
     * compared with MemoryUtils.freeMemory() in the same way.
     */
    protected final long criticalMemoryThreshold = (long) ((Runtime.getRuntime().maxMemory() * 0.10) / (1024 * 1024 * 2));

    /**
     * Share of map entries that freeMemoryIfCritical removes, e.g. 3 of 25 entries, because its
     * loop runs while i < 2.5.
     */
    protected final double memoryFraction = 0.10;

    protected final Ontology ontology;

    protected final ResourceRegistry registry;
    protected final PropertyHierarchy propertyHierarchy;
    protected final ResourceClassIndex resourceClassIndex;
    /**
     * Set by a subclass when a pass over the triples left work undone; it also gates
     * freeMemoryIfCritical, which does nothing while it is false.
     */
    protected boolean iterationRequired;
    protected String hdtGenerationDuration;
    protected String hdtIndexDuration;
    protected String totalGenerationDuration;
    protected Path outputPath;

    protected CompactDictionary dictionary;
    protected long rdfTypeId;

    /**
     * init sets these to the full range 1..registry.getEndIteration(), so collectClassIris takes
     * its unrestricted branch unless a subclass changes them before calling fetchClassIris again.
     */
    protected int startIteration, endIteration;

    /**
     * Set by a subclass from createOutput; every write method appends to this single stream, so
     * the order of the calls fixes the file layout.
     */
    protected Output outputStream;

    protected long availableMemory;

    /**
     * Turns an entity id into the set of class index ids that getIndicesIds returns.
     */
    protected BaseIndex indicesIDManager;
    /**
     * Property hierarchy node ids whose triples a subclass skips.
     */
    protected Set<Long> ignoredPropertyIds;

    /**
     * Byte codes and bit width taken from the dictionary and the property hierarchy in init and
     * passed on to BT index builders.
     */
    protected byte subjectPrefixCode;
    protected byte nodeIdBits;
    protected byte predicateCode;
    protected byte objectCode;

    protected Set<String> classIris;
    protected Set<Long> classNodeIds;

    /**
     * The fields are assigned before init because init reads ontology, registry, propertyHierarchy
     * and resourceClassIndex.
     */
    protected AbstractCtcIndicesGenerator(Ontology ontology,
                                          Path outputPath,
                                          ResourceRegistry registry,
                                          PropertyHierarchy propertyHierarchy,
                                          ResourceClassIndex resourceClassIndex) {
        this.registry = registry;
        this.propertyHierarchy = propertyHierarchy;
        this.resourceClassIndex = resourceClassIndex;
        this.ontology = ontology;
        init(outputPath);
    }

    protected void init(Path outputPath) {
        this.outputPath = outputPath;

        this.dictionary = ontology.getDictionary();
        this.rdfTypeId = dictionary.lookupId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleComponent.PREDICATE);

        // These must be set before fetchClassIris, since collectClassIris compares them with the
        // registry's end iteration to choose between all class ids and an iteration range.
        this.startIteration = 1;
        this.endIteration = registry.getEndIteration();

        fetchClassIris();
        // Each class IRI becomes its dictionary id in the object role; the ids go to ClassIndex
        // together with the registry and the resource class index, and are later serialized as the
        // ClassIdSet.
        this.classNodeIds = classIris.stream().map(i -> dictionary.lookupId(i, TripleComponent.OBJECT)).collect(Collectors.toSet());
        this.indicesIDManager = new ClassIndex(registry, classNodeIds, resourceClassIndex);

        // Each ignored IRI is looked up as a predicate; -1 results and IRIs without a property
        // hierarchy node are dropped, and the rest are mapped to node ids.
        this.ignoredPropertyIds = Vocabulary.ignoredIris.stream()
                                                        .map(i -> dictionary.lookupId(i, TripleComponent.PREDICATE)).filter(id -> id != -1L).map(id -> propertyHierarchy.getPropertyNodes().get(id))
                                                        .filter(Objects::nonNull).map(HierarchyNode::getId).collect(Collectors.toSet());
        // Repeats the lookup in the subject role, so an ignored IRI the dictionary holds only as a
        // subject still yields its node id; both results end up in one set.
        this.ignoredPropertyIds.addAll(Vocabulary.ignoredIris.stream().map(i -> dictionary.lookupId(i, TripleComponent.SUBJECT)).filter(id -> id != -1L)
                                                             .map(id -> propertyHierarchy.getPropertyNodes().get(id)).filter(Objects::nonNull).map(HierarchyNode::getId).collect(Collectors.toSet()));

        this.subjectPrefixCode = dictionary.getSharedBytes();
        // Bit width for the largest property hierarchy node id; an empty node map makes
        // Collections.max throw NoSuchElementException.
        this.nodeIdBits = BitWidths.bitsNeeded(Collections.max(propertyHierarchy.getAllNodes().keySet()));
        this.predicateCode = dictionary.getLiteralBytes();
        this.objectCode = dictionary.getIriBytes();
    }

    protected void fetchClassIris() {
        // Replaces the shared static stopwatch with a started one, so the debug log below shows
        // how long the collection took.
        classFetchStopwatch = Stopwatch.createStarted();
        Logger.debug("Fetching class IRIs from dataset...");
        this.classIris = collectClassIris(this.ontology);
        Logger.debug("Fetched class IRIs in " + classFetchStopwatch);
    }

    protected Output createOutput() {
        try {
            // createFile throws if the path already exists, so each generator needs a fresh output
            // path; the IOException is rethrown unchecked.
            Files.createFile(this.outputPath);
            return new Output(Files.newOutputStream(this.outputPath));
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the index ID manager to the output stream.
     */
    protected void writeIndicesIdManager() {
        // Each write uses a new Kryo from KryoConfig; writeClassAndObject records the class, so a
        // reader can restore the object without knowing its type beforehand.
        var kryo = KryoConfig.createKryo();
        kryo.writeClassAndObject(this.outputStream, this.indicesIDManager);
        this.outputStream.flush();
    }

    void writeClassIdSet() {
        var kryo = KryoConfig.createKryo();
        // Wraps the class node ids resolved in init so that they are stored in the same stream as
        // the indices.
        kryo.writeClassAndObject(this.outputStream, new ClassIdSet(this.classNodeIds));
        this.outputStream.flush();
    }

    /**
     * Resolves every selected class id to its IRI through RdfSupport.iriOf; an id without an IRI
     * makes orElseThrow throw NoSuchElementException, which aborts init.
     */
    private Set<String> collectClassIris(Ontology ontology) {
        var dictionary = ontology.getDictionary();
        Set<Long> idsSet;
        Set<ClassNode> classNodes;
        // Restrict to the class nodes of the configured iteration range unless the whole range is used.
        if (this.startIteration != 1 || this.endIteration != registry.getEndIteration()) {
            // Takes the union of the equivalent ids of all class nodes in the range, so every
            // equivalent IRI of a class is included.
            classNodes = this.registry.getNodesInRange(this.startIteration, this.endIteration);
            idsSet = new UnifiedSet<>();
            for (var node : classNodes) {
                idsSet.addAll(node.getEquivalentIds());
            }
        }
        else {
            idsSet = registry.getClassIds();
        }

        Iterator<Long> idsIterator = idsSet.iterator();
        Set<String> classIrisSet = new UnifiedSet<>(idsSet.size());
        while (idsIterator.hasNext()) {
            classIrisSet.add(RdfSupport.iriOf(dictionary, idsIterator.next()).orElseThrow());
        }

        return classIrisSet;
    }

    public void writeDurationFile() {
        // A relative file name, so the file is written in the process working directory and
        // overwritten on each call.
        try (var writer = new FileWriter("ctcIndicesGenerationDuration.txt")) {
            writer.write("Time required to generate all Category indices: " + totalGenerationDuration + "\r\n");
            // The HDT timings, the triple count and the class count are written only when
            // hdtGenerationDuration has been set.
            if (this.hdtGenerationDuration != null) {
                writer.write("Time required to generate HDT file: " + hdtGenerationDuration + "\r\n");
                writer.write("Time required to generate HDT index: " + hdtIndexDuration + "\r\n");
                writer.write("Number of triples: " + ontology.getTripleCount() + "\r\n");
                writer.write("Number of RDF classes: " + classIris.size());
            }
            writer.flush();
            writer.close();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return {@code true} only in case the currently available main memory is below an absolute threshold.
     * @see #freeMemoryIfCritical(Map)
     */
    protected boolean isMemoryCritical() {
        return MemoryUtils.freeMemory() < this.criticalMemoryThreshold;
    }

    /**
     * Frees main memory by removing BT indices from the given map.
     * <p>Takes effect only in case {@link #iterationRequired} and {@link #isMemoryCritical()} are {@code true}.</p>
     * <p>The share of BT indices removed is determined by {@link #memoryFraction}.</p>
     *
     * @param map Map of BT indices currently available during generation
     * @see #isMemoryCritical()
     */
    protected void freeMemoryIfCritical(Map<?, ?> map) {
        if (this.iterationRequired && this.isMemoryCritical()) {
            Logger.debug("Available main memory capacity critical. Freeing up space for current iteration...");

            // With a one-entry map the loop below would still remove that entry (0 < 0.1), leaving
            // no index at all, so an OutOfMemoryError is thrown instead.
            if (map.size() == 1) {
                throw new OutOfMemoryError("A single BT index surpassed the available main memory capacity.");
            }

            // Keys are copied to an array first so that entries can be removed while looping. The
            // first keys in the map's order are removed: with 25 entries and memoryFraction 0.10
            // the bound is 2.5, so indices 0 to 2 go. An empty map loses nothing.
            Object[] keysArr = map.keySet().toArray();
            for (var i = 0; i < keysArr.length * this.memoryFraction; i++) {
                map.remove(keysArr[i]);
            }

            // Requests a collection so that the memory of the dropped builders can be reclaimed
            // before the iteration goes on.
            System.gc();
            Logger.debug("Continuing with current iteration...");
        }
    }

    /**
     * Class index ids of an entity; CtcIndicesGenerator skips a triple when this is null or empty
     * for its subject or its object.
     */
    protected Set<Integer> getIndicesIds(long entityId) {
        return this.indicesIDManager.outgoingIds(entityId);
    }

    /**
     * Returns the registry that was passed to the constructor.
     */
    public ResourceRegistry getIndexInfo() {
        return registry;
    }
}
