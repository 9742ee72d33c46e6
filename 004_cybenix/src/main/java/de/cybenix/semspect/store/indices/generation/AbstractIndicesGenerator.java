/*
 * Builds the shared state that index generators work from: the dataset's dictionary, the set of
 * class IDs, a representative-based index that maps instances to class index IDs, the property IDs
 * to skip, and the byte widths used to encode IDs. The constructor stores the hierarchies and
 * dataset, then calls initialize, which fetches class IRIs and turns them back into dictionary IDs
 * before it builds the index ID manager from them. Subclasses write to one Kryo output that
 * createOutput opens, and each write helper flushes it. The class IRI lookup reads fromLevel and
 * toLevel, so those must be set before fetchClassIris runs.
 */
package de.cybenix.semspect.store.indices.generation;

import com.esotericsoftware.kryo.io.Output;
import com.google.common.base.Stopwatch;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.HierarchyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.semspect.store.indices.NodeSetHolder;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.indices.ctc.UniqueRepresentativeIndex;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.util.BitMath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Abstract superclass for generating indices.
 */
public abstract class AbstractIndicesGenerator {

    protected final Stopwatch stopwatch              = Stopwatch.createUnstarted();
    protected Stopwatch       fetchWatch             = Stopwatch.createUnstarted();

    /** Triple store of indexed RDF dataset */
    protected final TripleStore                      dataset;
    /** RDF class hierarchy */
    protected final RdfClassHierarchy                classHierarchy;
    /** Property hierarchy */
    protected final ClassHierarchy                   propertyHierarchy;
    /** Representative index passed to the index ID manager. */
    protected final RepresentativeIndex                  representatives;

    protected String                                 indexingTime;
    protected Path                                   outputPath;

    protected Set<String>                            classIris;
    protected Set<Long>                              classIds;
    protected CompactDictionary                      dictionary;
    protected long                                   rdfTypeId;
    protected int                                    fromLevel;
    protected int                                    toLevel;
    protected Output                                 output;

    protected BaseCtcIndex                  indicesIDManager;
    protected Set<Long>                              excludedProperties;

    protected byte                                   objectBytes;
    protected byte                                   maxIdBytes;
    protected byte                                   subjectBytes;
    protected byte                                   predicateBytes;

    /**
     * @param dataset       Triple store of indexed RDF dataset.
     * @param path          Target path for output.
     * @param classHierarchy RDF class hierarchy
     * @param propertyHierarchy Property hierarchy.
     * @param representatives Representative index passed to the index ID manager.
     */
    protected AbstractIndicesGenerator(TripleStore dataset, Path path, RdfClassHierarchy classHierarchy,
            ClassHierarchy propertyHierarchy, RepresentativeIndex representatives) {
        // The hierarchies and dataset must be assigned before initialize, because it reads all of
        // them.
        this.classHierarchy = classHierarchy;
        this.propertyHierarchy = propertyHierarchy;
        this.representatives = representatives;
        this.dataset = dataset;
        initialize(path);
    }

    protected void initialize(Path outputPath) {
        this.outputPath = outputPath;

        // The rdf:type IRI is looked up in the predicate role; rdfTypeId takes whatever ID the
        // dictionary returns for it.
        dictionary = dataset.getDictionary2();
        rdfTypeId = dictionary.getId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                TripleRole.PREDICATE);

        // These levels cover the whole class hierarchy, and collectClassIris reads them, so they
        // are set before fetchClassIris.
        fromLevel = 1;
        toLevel = classHierarchy.getHierarchyDepth();

        fetchClassIris();
        // Each class IRI is looked up in the object role, because classes occur as objects of type
        // statements; IRIs that map to the same ID collapse in the set.
        classIds = Objects.requireNonNull(classIris).stream()
                .map(i -> dictionary.getId((CharSequence) i, TripleRole.OBJECT))
                .collect(Collectors.toSet());

        indicesIDManager = new UniqueRepresentativeIndex(classHierarchy, classIds, representatives);

        // Each excluded IRI is looked up as a predicate, IDs of -1 (not found) are dropped, and
        // the rest become node IDs of the property hierarchy. The same is then done for the
        // subject role, and the set merges any duplicates.
        this.excludedProperties = RdfVocabulary.excludedIris.stream()
                .map(i -> dictionary.getId((CharSequence) i, TripleRole.PREDICATE))
                .filter(id -> id != -1L)
                .map(id -> propertyHierarchy.getNodeMap().get(id))
                .filter(Objects::nonNull)
                .map(HierarchyNode::getId)
                .collect(Collectors.toSet());

        this.excludedProperties.addAll(RdfVocabulary.excludedIris.stream()
                .map(i -> dictionary.getId((CharSequence) i, TripleRole.SUBJECT))
                .filter(id -> id != -1L)
                .map(id -> propertyHierarchy.getNodeMap().get(id))
                .filter(Objects::nonNull)
                .map(HierarchyNode::getId)
                .collect(Collectors.toSet()));

        objectBytes = dictionary.getSharedMarker();
        // Bit length of the largest property node key; Collections.max throws
        // NoSuchElementException if the property hierarchy has no nodes.
        maxIdBytes = BitMath.bitLength(Collections.max(propertyHierarchy.getAllNodeMap().keySet()).longValue());
        subjectBytes = dictionary.getBooleanLiteralByte();
        predicateBytes = dictionary.getIriObjectByte();
    }

    protected void fetchClassIris() {
        // Replaces the field with a fresh started stopwatch, so the log line below prints the time
        // spent collecting IRIs.
        fetchWatch = Stopwatch.createStarted();
        LogContext.current().info("Fetching class IRIs from dataset...");
        classIris = collectClassIris(dataset);
        LogContext.current().info("Fetched class IRIs in " + fetchWatch);
    }

    protected Output createOutput() {
        try {
            // createFile fails if the file already exists, so each generator needs a new output
            // path; the IOException is rethrown unchecked.
            Files.createFile(outputPath);
            return new Output(Files.newOutputStream(outputPath));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void writeIdManager() {
        // Writing the class tag with the object lets a reader restore the concrete BaseCtcIndex
        // type with readClassAndObject.
        KryoConfig.createKryo().writeClassAndObject(output, indicesIDManager);
        output.flush();
    }

    void writeClassIds() {
        // Stores the class ID set in the shared output, wrapped in a holder that is written with
        // its class tag.
        NodeSetHolder nodeSet = new NodeSetHolder(classIds);
        KryoConfig.createKryo().writeClassAndObject(output, nodeSet);
        output.flush();
    }

    /**
     * Collects the class IRIs of the nodes between the configured depths.
     */
    private Set<String> collectClassIris(TripleStore dataset) {
        CompactDictionary dictionary = dataset.getDictionary2();

        Set<Long> ids;
        // With the levels that initialize sets, this branch takes every class ID; otherwise only
        // the IDs of nodes between the two depths are gathered, and the set merges IDs shared by
        // several nodes.
        if (fromLevel == 1 && toLevel == classHierarchy.getHierarchyDepth()) {
            ids = classHierarchy.getAllIds();
        } else {
            Set<ClassNode> classNodes = classHierarchy.getNodesBetweenDepths(fromLevel, toLevel);
            ids = new UnifiedSet<>();
            for (ClassNode node : classNodes) {
                ids.addAll(node.getIds());
            }
        }

        Iterator<Long> idIt = ids.iterator();
        Set<String> result = new UnifiedSet<>(ids.size());
        while (idIt.hasNext()) {
            // An ID that the dictionary cannot resolve to an IRI makes orElseThrow throw
            // NoSuchElementException and ends the collection.
            result.add(RdfSupport.resolveIri(dictionary, idIt.next()).orElseThrow());
        }

        return result;
    }

    protected Set<Integer> getClassIds(long instanceId) {
        // Returns the class index IDs of an instance; callers treat both null and an empty set as
        // an instance with no class.
        return indicesIDManager.nodeIndexes(instanceId);
    }

    public RdfClassHierarchy getClassHierarchy() {
        return classHierarchy;
    }
}
