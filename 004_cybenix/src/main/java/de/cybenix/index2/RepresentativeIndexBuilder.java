/*
 * Gives every subject and IRI object of a triple store a set of class IDs, gathered from rdf:type
 * triples, property hierarchy links reached through a closure index, and marker classes. Each set
 * is interned by a NodeSetIndex, whose set ID becomes the resource's representative in a
 * RangeValueMap. From the interned sets it then writes posting indexes (set ID to class IDs,
 * member node IDs, and members plus descendants) and two maps between class nodes and set IDs.
 * build() clears the dataset, dictionary, hierarchy and node-set references at the end, so a
 * builder serves one build.
 */
package de.cybenix.index2;

import com.google.common.collect.Range;

import de.cybenix.build.PreprocessingStep;
import de.cybenix.build.TripleStore;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index3.ClosureIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.util.BitMath;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.index.posting.PostingIndex;
import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.rdf.ColumnType;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.vocabulary.SKOS;
import org.roaringbitmap.RoaringBitmap;

/**
 * Builds a {@link RepresentativeIndex} that associates each resource
 * in a knowledge base with the set of classes representing it.
 */
public class RepresentativeIndexBuilder {

    /** The column store containing the data to be indexed. */
    private TripleStore dataset;

    /**
     * Maps IRIs to IDs; its section offsets and ranges bound the ID spaces used below.
     */
    private CompactDictionary dictionary;

    /**
     * Its subject ID becomes the fallback class of resources left with no other class.
     */
    private final String rootClassIri;

    private final Set<PreprocessingStep> preprocessingSteps;

    private RdfClassHierarchy classHierarchy;

    private final ClassHierarchy propertyHierarchy;

    /**
     * Class nodes keyed by alias ID; set members are resolved through this map.
     */
    private Map<Long, ClassNode> resourceNodes;

    /**
     * Interns class sets; its set IDs are the representative IDs written to every store.
     */
    private NodeSetIndex representatives;
    
    /**
     * Created in build(); gives the properties reachable from a resource.
     */
    private ClosureIndex closureIndex;

    /**
     * Only objects whose ID lies in this range get a representative of their own.
     */
    private final Range<Long> iriObjectRange;
    private final long subjectStart;

    /** The index returning the representative for each resource ID. */
    private RangeValueMap representativeStore;

    private PostingIndex classSetStore;

    private PostingIndex memberStore;

    private PostingIndex typeMemberStore;

    /**
     * Filled in buildClassIndexes from the NodeSetIndex: class node ID to IDs of sets holding that
     * node or an ancestor.
     */
    private Long2ObjectOpenHashMap<IntOpenHashSet> classIdsByRepresentative;

    private Long2ObjectOpenHashMap<IntOpenHashSet> representativesByClass;

    /**
     * A set made only of these generic classes is treated like an empty one in assignSetId.
     */
    private Set<Long> rootClassIds;
    private Long rootClassId;
    private long rdfsClassId;
    private long propertyId;

    private long skosConceptId;
    private long skosRootId;
    private long skosLeafId;
    private boolean skos2rdfsEnabled;
    private ClassNode skosConceptNode;

    /**
     * Qualified name because another ClosureIndex is imported; supplies the cached equivalents
     * used for SKOS concepts.
     */
    private de.cybenix.build.ClosureIndex schemaIndex;

    public RepresentativeIndexBuilder(
            TripleStore dataset, RdfClassHierarchy classHierarchy, ClassHierarchy propertyHierarchy,
            String rootClassIri, Set<PreprocessingStep> preprocessingSteps) {
        this.dataset = dataset;
        this.classHierarchy = classHierarchy;
        this.propertyHierarchy = propertyHierarchy;
        this.resourceNodes = classHierarchy.getNodesByAlias();

        this.dictionary = dataset.getDictionary2();
        this.rootClassIri = rootClassIri;
        this.preprocessingSteps = preprocessingSteps;

        this.subjectStart = dictionary.getSectionOffset(ColumnType.SUBJECT);

        this.iriObjectRange = dictionary.getSectionRange(ColumnType.IRI_OBJECT);

        // Runs last because it needs the dictionary and hierarchy set above.
        init();
    }

    private void init() {
        // A resource typed only with these top classes also receives the root class (see
        // assignSetId).
        Set<String> rootClasses = Set.of(
                "http://www.w3.org/2002/07/owl#NamedIndividual",
                "http://www.w3.org/2000/01/rdf-schema#Resource",
                "http://www.w3.org/2002/07/owl#Thing");
        rootClassIds = rootClasses.stream()
                .map(cls -> dictionary.getId(cls, TripleRole.OBJECT))
                .collect(Collectors.toCollection(UnifiedSet::new));

        schemaIndex = dataset.getSchemaIndex();
        skosConceptId = dictionary.getId(SKOS.CONCEPT.toString(), TripleRole.OBJECT);
        // Map lookup, so this is null when skos:Concept is not a class node.
        skosConceptNode = classHierarchy.getNodesById().get(skosConceptId);
        skosRootId = dictionary.getId("https://www.cybenix.de/SKOSRootConcept", TripleRole.OBJECT);
        skosLeafId = dictionary.getId("https://www.cybenix.de/SKOSLeafConcept", TripleRole.OBJECT);
        skos2rdfsEnabled = preprocessingSteps.contains(PreprocessingStep.SKOS_2_RDFS_TRANSFORMER);
    }

    /**
     * Order matters: the representative store fills the NodeSetIndex, and the later steps read its
     * set IDs and set count.
     */
    public RepresentativeIndex build() {
        LogContext.current().log("Generating 'Resource to RDF Class Representative' index...");
        closureIndex = new ClosureIndex(dataset);
        LogContext.current().log("Initializing representative manager and 'Resource to Representative ID' sequence...");
        buildRepresentativeStore();
        LogContext.current().log("Initializing sequence with RDF classes for each representative...");
        buildClassStores();
        LogContext.current().log("Initializing sequence with materialized representative IDs for each RDF class node...");
        buildClassIndexes();
        dataset = null;
        dictionary = null;
        classHierarchy = null;
        resourceNodes = null;
        representatives = null;
        LogContext.current().log("'Resource to RDF Class Representative' index successfully generated.");
        return new RepresentativeIndex(
                representativeStore, classSetStore, memberStore, typeMemberStore,
                classIdsByRepresentative, representativesByClass);
    }

    /**
     * Walks alias IDs 1 to getNodeAliasCount. Because the NodeSetIndex also files a set under each
     * descendant of its members, a set {Animal} with ID 2 lists Dog under 2 here, while
     * representativesByClass below lists only Animal under 2. Aliases of one node write the same
     * entry again. Math.toIntExact throws once a set ID exceeds the int range.
     */
    private void buildClassIndexes() {
        classIdsByRepresentative = new Long2ObjectOpenHashMap<>(classHierarchy.getNodesByAlias().size());
        for (long classId = 1; classId <= classHierarchy.getNodeAliasCount(); classId++) {
            ClassNode classNode = resourceNodes.get(classId);
            Set<Long> representativesOfClass = representatives.setsOfRepresentative(classNode);
            if (representativesOfClass == null) continue;
            IntOpenHashSet classIds = new IntOpenHashSet();
            representativesOfClass.forEach(repId -> classIds.add(Math.toIntExact(repId)));
            classIdsByRepresentative.put(classNode.getId(), classIds);
        }

        // Direct membership only: each class ID in a set maps to that set's ID, e.g. set 3 = {5,
        // 9} gives 5→{3} and 9→{3}.
        representativesByClass = new Long2ObjectOpenHashMap<>(classHierarchy.getNodesByAlias().size());
        representatives.getSetIds()
                .forEach((set, id) -> set.forEach(classId ->
                        representativesByClass.computeIfAbsent(classId, ignore -> new IntOpenHashSet())
                                .add((int) id.longValue())));
    }

    /**
     * Assigns each subject and each IRI object of the dataset
     * the ID of the set of its classes.
     */
    private void buildRepresentativeStore() {

        this.representatives = new NodeSetIndex(classHierarchy);

        // object resources that have already been processed.
        RoaringBitmap processedResources = new RoaringBitmap();

        long iriSubjectMax = dictionary.getSectionOffset(ColumnType.STRING_LITERAL);
        long nextExpectSubjectId = subjectStart + 1;
        representativeStore = new RangeValueMap(nextExpectSubjectId, iriSubjectMax, 32);

        final long typeId = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
        final long resourceId = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Resource", TripleRole.OBJECT);

        rootClassId = dictionary.getId(rootClassIri, TripleRole.SUBJECT);
        propertyId = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", TripleRole.OBJECT);
        rdfsClassId = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Class", TripleRole.OBJECT);

        Iterator<IdTriple> triples = dataset.matchingTriples(new IdTriple(0,0,0));

        // A subject ID of 0 means no subject has been read yet.
        long lastSubject = 0;
        // Reused across subjects; this is possible because NodeSetIndex.idOf keys its map with a
        // new set built from this one, not with this object.
        Set<Long> classesOfResource = new UnifiedSet<>();
        // collect the classes of each subject
        while(triples.hasNext()) {
            IdTriple triple = triples.next();
            // Relies on triples arriving grouped by subject: a subject met again after another one
            // would be finished a second time with only its later triples.
            if (triple.getSubject() != lastSubject) {
                if (lastSubject != 0) {
                    finishResource(lastSubject, classesOfResource);
                }

                lastSubject = triple.getSubject();
                classesOfResource.clear();
                // The loop variable hides the field propertyId, which stays unchanged here.
                for (long propertyId : closureIndex.getReachable(lastSubject)) {
                    classesOfResource.addAll(propertyHierarchy.getNodeMap().get(propertyId).getOutgoingIds());
                }
            }

            // An rdf:type triple adds its object and rdfs:Resource; any other predicate adds the
            // incoming IDs of its property node.
            if (triple.getPredicate() == typeId) {
                classesOfResource.add(triple.getObject());
                classesOfResource.add(resourceId);
            } else {
                classesOfResource.addAll(propertyHierarchy.getNodeMap().get(triple.getPredicate()).getIncomingIds());
            }

            // An IRI object's set comes only from the outgoing IDs of the properties the closure
            // index reaches from it, not from the triple at hand.
            long objectId = triple.getObject();
            if (iriObjectRange.contains(objectId)
                    && !processedResources.contains((int) objectId)) {
                processedResources.add((int) objectId);

                Set<Long> properties = closureIndex.getReachable(objectId);
                Set<Long> objectClassesOfResource = new UnifiedSet<>();
                for (long propertyId : properties) {
                    objectClassesOfResource.addAll(propertyHierarchy.getNodeMap().get(propertyId).getOutgoingIds());
                }
                addTypesAndFinish(objectId, objectClassesOfResource);
            }
        }
        // Flushes the final subject, which no subject change follows.
        if (lastSubject != 0) {
            finishResource(lastSubject, classesOfResource);
        }
        representativeStore.finish();
    }

    /**
     * Unlike finishResource, adds no root class for an empty set here; assignSetId still adds it
     * if nothing remains.
     */
    private void addTypesAndFinish(long subjectId, Set<Long> classesOfResource) {
        // A key in propertyHierarchy adds rdf:Property, and a class node adds rdfs:Class.
        if (propertyHierarchy.getNodeMap().containsKey(subjectId)) {
            classesOfResource.add(propertyId);
        }

        if (classHierarchy.getNodesById().containsKey(subjectId)) {
            classesOfResource.add(rdfsClassId);
        }

        assignSetId(subjectId, classesOfResource);
    }

    private void finishResource(long subjectId, Set<Long> classesOfResource) {
        if (propertyHierarchy.getNodeMap().containsKey(subjectId)) {
            classesOfResource.add(propertyId);
        }

        if (classHierarchy.getNodesById().containsKey(subjectId)) {
            classesOfResource.add(rdfsClassId);
        }

        // Checked before literals are removed, so a set holding only literals gets the root class
        // in assignSetId instead.
        if (classesOfResource.isEmpty()) {
            classesOfResource.add(rootClassId);
        }
        assignSetId(subjectId, classesOfResource);
    }

    /**
     * Order: drop literal IDs, add the root class when nothing or only generic top classes remain
     * (e.g. {owl:Thing} becomes {owl:Thing, root}), add SKOS markers, then intern. idOf also
     * removes redundant classes from classesOfResource in place.
     */
    private void assignSetId(long subjectId, Set<Long> classesOfResource) {
        // remove literals
        classesOfResource.removeIf(id -> dictionary.isLiteral(id));
        if (classesOfResource.isEmpty() || rootClassIds.containsAll(classesOfResource)) {
            classesOfResource.add(rootClassId);
        }

        // materialize SKOS2RDFS transformation if enabled.
        if (this.skos2rdfsEnabled) {
            addSkosConcepts(subjectId, classesOfResource);
        }

        long setId = representatives.idOf(classesOfResource);
        representativeStore.put(subjectId, setId);
    }

    /**
     * Acts only on resources typed skos:Concept. A concept that is no class node gets the leaf
     * marker, and also the root marker when its only cached equivalent is skos:Concept; a class
     * node gets the root marker when skos:Concept is among its super nodes.
     */
    private void addSkosConcepts(long nodeId, Set<Long> rdfClasses) {
        if (rdfClasses.contains(this.skosConceptId)) {
            // if the resource is a skos:Concept, add its cached equivalents and
            // the static ids of the skos root and leaf concepts where they apply.
            Set<Long> equivalents = schemaIndex.getCachedEquivalents().getOrDefault(nodeId, Collections.emptySet());
            rdfClasses.addAll(equivalents);
            ClassNode thisNode = classHierarchy.getNodesById().get(nodeId);
            if (thisNode == null) {
                // this is a skos concept that is not declared to be a class.
                // add corresponding skos leaf concept.
                rdfClasses.add(skosLeafId);
                if (equivalents.size() == 1 && equivalents.contains(skosConceptId)) {
                    rdfClasses.add(skosRootId);
                }
            } else {
                if (thisNode.getSuperNodes().contains(this.skosConceptNode)) {
                    rdfClasses.add(skosRootId);
                }
            }
        }
    }

    /**
     * Set IDs come from a counter that grows by one per new set, so keys run without gaps from 1
     * to getSetCount. Collections.max throws on an empty hierarchy.
     */
    private void buildClassStores() {

        byte classIdBits = BitMath.bitLength(Collections.max(classHierarchy.getNodesById().keySet()));

        classSetStore = new PostingIndex(1, representatives.getSetCount(), classIdBits);
        // Each member is resolved as an alias and expanded to every ID of its node, so one set may
        // list several IDs for the same node.
        representatives.getSetIds().inverse().forEach((id, reps) -> {
            Iterator<Long> classSet = reps.stream().map(resourceNodes::get)
                    .flatMap(r -> r.getIds().stream())
                    .collect(Collectors.toSet())
                    .iterator();
            classSetStore.addSet(id, classSet);
        });
        classSetStore.finish();

        // Two variants: typeMemberStore includes descendants of each member, memberStore only the
        // members' node IDs.
        typeMemberStore = buildMemberStore(true);
        memberStore = buildMemberStore(false);
    }

    private PostingIndex buildMemberStore(boolean extended) {
        // Postings are sized by the bit length of the largest alias ID.
        byte resourceIdBits = BitMath.bitLength(Collections.max(classHierarchy.getNodesByAlias().keySet()));
        PostingIndex store = new PostingIndex(1, representatives.getSetCount(), resourceIdBits);

        representatives.getSetIds().inverse().forEach((id, reps) -> {
            Stream<ClassNode> repStream = reps.stream().map(resourceNodes::get);
            if (extended) repStream = repStream.flatMap(ClassNode::streamDescendantsAndSelf);
            // Collecting into a set drops duplicates where descendants overlap.
            Iterator<Long> memberSet = repStream.map(ClassNode::getId).collect(Collectors.toSet()).iterator();
            store.addSet(id, memberSet);
        });
        store.finish();
        return store;
    }
}
