/*
 * Builds a ResourceClassIndex by scanning every triple of the dataset once, working out a set of
 * classes for each subject and each IRI object, and numbering the distinct sets with a
 * ClassSetIndex. A resource's classes come from its rdf:type objects, the domains of its
 * predicates, and the range classes of the property ids that ClosureIndex reports for it.
 * Resources that are themselves properties or classes also get a marker class. build runs three
 * steps in a fixed order: the scan fills the ClassSetIndex and the resource-to-set sequence, the
 * next step turns the numbered sets into per-set class sequences, and the last derives the
 * class-to-set maps. build then drops its references to the inputs, so a builder can be used only
 * once.
 */
package de.cybenix.index2;

import com.google.common.collect.Range;

import de.cybenix.core.storage.triple.TriplePosition;
import de.cybenix.core.storage.triple.Triple;
import de.cybenix.core.dataset.Dataset;
import de.cybenix.core.dataset.TypeIndex;
import de.cybenix.core.dataset.Transformer;
import de.cybenix.core.data.NumberUtils;
import de.cybenix.core.data.dictionary.DictionarySection;
import de.cybenix.core.data.sequence.IdSequence;
import de.cybenix.core.data.sequence.IdSetSequence;
import de.cybenix.closure.ClosureIndex;
import de.cybenix.closure.model.HierarchyNode;
import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.dictionary.CompactDictionary;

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
import org.tinylog.Logger;

public class ResourceClassIndexBuilder {
    private Dataset dataset;
    private CompactDictionary dictionary;
    private final String rootIri;
    private final Set<Transformer> options;
    private ResourceRegistry registry;
    private final PropertyHierarchy schema;
    private Map<Long, ClassNode> nodesById;
    private ClassSetIndex closureIndex;
    private ClosureIndex resourceClasses;

    private final Range<Long> iriRange;
    private final long subjectIdBase;
    private IdSequence representativeIndex;
    private IdSetSequence resourceIndex;
    private IdSetSequence directClassIndex;
    private IdSetSequence inferredClassIndex;

    private Long2ObjectOpenHashMap<IntOpenHashSet> closureSetsByClass;
    private Long2ObjectOpenHashMap<IntOpenHashSet> setsByClass;

    /**
     * Holds the ids of owl:NamedIndividual, rdfs:Resource and owl:Thing. A resource whose classes
     * are all among these gets the root class added in assignClosureSet.
     */
    private Set<Long> nonSpecificClasses;
    private Long rootClassId;
    private long conceptId;
    private long rootConceptId;
    private long leafConceptId;
    private boolean skosToRdfs;
    private ClassNode conceptNode;
    private TypeIndex typeAssertions;

    public ResourceClassIndexBuilder(Dataset dataset, ResourceRegistry registry, PropertyHierarchy schema, String rootIri, Set<Transformer> options) {
        this.dataset = dataset;
        this.registry = registry;
        this.schema = schema;
        this.nodesById = registry.getNodeMap();
        dictionary = dataset.getDictionary();
        this.rootIri = rootIri;
        this.options = options;
        subjectIdBase = dictionary.getSectionBase(DictionarySection.SUBJECT);
        iriRange = dictionary.getSectionRange(DictionarySection.IRI_OBJECT);
        init();
    }

    /**
     * Fixed IRIs are resolved to dictionary ids once, so the scan compares plain longs.
     */
    private void init() {
        nonSpecificClasses = Set.of(
                "http://www.w3.org/2002/07/owl#NamedIndividual",
                "http://www.w3.org/2000/01/rdf-schema#Resource",
                "http://www.w3.org/2002/07/owl#Thing"
        ).stream()
                .map(s -> dictionary.getId(s, TriplePosition.OBJECT))
                .collect(Collectors.toCollection(UnifiedSet::new));

        typeAssertions = dataset.getTypeIndex();
        conceptId = dictionary.getId(SKOS.CONCEPT.toString(), TriplePosition.OBJECT);
        conceptNode = registry.getClassMap().get(conceptId);
        rootConceptId = dictionary.getId("https://www.vocabulary-tools.example/SKOSRootConcept", TriplePosition.OBJECT);
        leafConceptId = dictionary.getId("https://www.vocabulary-tools.example/SKOSLeafConcept", TriplePosition.OBJECT);
        skosToRdfs = options.contains(Transformer.SKOS_2_RDFS_TRANSFORMER);
    }

    public ResourceClassIndex build() {
        Logger.info("Generating 'Resource to RDF Class Representative' index...");
        resourceClasses = new ClosureIndex(dataset);
        Logger.info("Initializing representative manager and 'Resource to Representative ID' sequence...");
        buildClosureSets();
        Logger.info("Initializing sequence with RDF classes for each representative...");
        buildClassIndexes();
        Logger.info("Initializing sequence with materialized representative IDs for each RDF class node...");
        buildSetIndexes();
        // Clearing these fields lets the dataset and the ClassSetIndex be reclaimed, after which
        // build cannot run again, because its steps dereference them.
        dataset = null;
        dictionary = null;
        registry = null;
        nodesById = null;
        closureIndex = null;
        System.gc();
        Logger.info("'Resource to RDF Class Representative' index successfully generated.");
        return new ResourceClassIndex(representativeIndex, resourceIndex, directClassIndex, inferredClassIndex, closureSetsByClass, setsByClass);
    }

    private void buildSetIndexes() {
        closureSetsByClass = new Long2ObjectOpenHashMap<>(registry.getNodeMap().size());
        // Node ids are expected to run from 1 to getNodeCount with every id present, because each
        // node looked up here is passed on without a null check.
        for (long i = 1; i <= registry.getNodeCount(); i++) {
            ClassNode classNode = nodesById.get(i);
            Set<Long> closureSets = closureIndex.getClosureIds(classNode);
            if (closureSets == null)
                continue;
            IntOpenHashSet set = new IntOpenHashSet();
            // toIntExact throws ArithmeticException for a set id beyond the int range instead of
            // storing a wrapped value.
            closureSets.forEach(it -> set.add(Math.toIntExact(it)));
            closureSetsByClass.put(classNode.getId(), set);
        }
        setsByClass = new Long2ObjectOpenHashMap<>(registry.getNodeMap().size());
        // The keys of setToId are class node ids, so each set id is filed under every node the set
        // lists directly.
        closureIndex.getSetToId().forEach((setIds, setId) -> {
            setIds.forEach(setClassId -> {
                setsByClass.computeIfAbsent(setClassId, k -> new IntOpenHashSet()).add(setId.intValue());
            });
        });
    }

    private void buildClosureSets() {
        closureIndex = new ClassSetIndex(registry);
        RoaringBitmap visitedIris = new RoaringBitmap();
        long maxIriId = dictionary.getSectionRange(DictionarySection.IRI_OBJECT).upperEndpoint();
        long numSubjects = subjectIdBase + 1;
        representativeIndex = new IdSequence(numSubjects, maxIriId, 32);
        long typePredicatId = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TriplePosition.PREDICATE);
        rootClassId = dictionary.getId(rootIri, TriplePosition.OBJECT);
        long propertyId = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", TriplePosition.OBJECT);
        long rdfsClassId = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Class", TriplePosition.OBJECT);

        // The all-zero pattern matches every triple. A subject's classes are only gathered into
        // one set if its triples arrive together, because the set is flushed whenever the subject
        // changes.
        Iterator<Triple> iter = dataset.search(new Triple(0L, 0L, 0L));
        long currentSubject = 0L;
        Set<Long> classes = new UnifiedSet<>();
        while (iter.hasNext()) {
            Triple t = iter.next();
            // When the subject changes, the finished set of the previous subject is assigned
            // before the set is reset. The first triple has nothing to flush, because
            // currentSubject starts at 0.
            if (t.getSubject() != currentSubject) {
                // change of subject
                if (currentSubject != 0L) {
                    // not 1st subject
                    // save previous
                    if (schema.getPropertyMap().containsKey(currentSubject)) {
                        classes.add(propertyId);
                    }
                    if (registry.getClassMap().containsKey(currentSubject))
                        classes.add(rdfsClassId);
                    if (classes.isEmpty())
                        classes.add(rootClassId);
                    assignClosureSet(currentSubject, classes);
                }
                currentSubject = t.getSubject();
                // The set can be reused because getOrCreateId keys its map with a new set of node
                // ids, not with this one.
                classes.clear();
                // A new subject starts from the range classes of the property ids that
                // ClosureIndex lists for it, and each of its triples then adds to that set.
                for (long classId : resourceClasses.getPropertyIds(currentSubject)) {
                    classes.addAll(schema.getPropertyMap().get(classId).getRangeClasses());
                }
            }
            // Example: (s, rdf:type, Person) adds Person, while (s, worksFor, o) adds the domain
            // classes of worksFor.
            if (t.getPredicate() == typePredicatId) {
                classes.add(t.getObject());
                // direct type assertion
            } else {
                // types implied by the predicate
                classes.addAll(schema.getPropertyMap().get(t.getPredicate()).getDomainClasses());
            }

            // check link class
            long object = t.getObject();
            // An object inside the IRI object range gets a set of its own. That set is built only
            // from the range classes of its property ids and the property and class markers, with
            // no type or domain classes.
            if (iriRange.contains(object)) {
                // link object, handled only once
                if (visitedIris.contains((int) object)) continue;
                visitedIris.add((int) object);
                Set<Long> set = resourceClasses.getPropertyIds(object);
                Set<Long> linkClasses = new UnifiedSet<>();
                for (long classId : set) {
                    linkClasses.addAll(schema.getPropertyMap().get(classId).getRangeClasses());
                }
                // the object is itself a property
                if (schema.getPropertyMap().containsKey(object))
                    linkClasses.add(propertyId);
                if (registry.getClassMap().containsKey(object))
                    linkClasses.add(rdfsClassId);
                assignClosureSet(object, linkClasses);
            }
        }
        // The loop only flushes on a change of subject, so the last subject is assigned here. An
        // empty set is still covered, because assignClosureSet adds the root class.
        if (currentSubject != 0L) {
            if (schema.getPropertyMap().containsKey(currentSubject))
                classes.add(propertyId);
            if (registry.getClassMap().containsKey(currentSubject))
                classes.add(rdfsClassId);
            assignClosureSet(currentSubject, classes);
        }
        representativeIndex.finish();
    }


    private void assignClosureSet(long subject, Set<Long> classIds) {
        // Example: {owl:Thing, owl:NamedIndividual} passes containsAll and gains the root class,
        // while {owl:Thing, Person} is left as it is; an empty set also gains the root class.
        if (classIds.isEmpty() || nonSpecificClasses.containsAll(classIds))
            classIds.add(rootClassId);
        if (skosToRdfs)
            addSkosConceptClasses(subject, classIds);
        long id = closureIndex.getOrCreateId(classIds);
        // getOrCreateId changes classIds before the returned set id is stored under the resource.
        representativeIndex.set(subject, id);
    }

    private void addSkosConceptClasses(long subject, Set<Long> classIds) {
        // Only resources whose classes include skos:Concept get the extra classes.
        if (!classIds.contains(conceptId))
            return;
        Set<Long> explicitTypes = typeAssertions.getTypesByResource().getOrDefault(subject, Collections.emptySet());
        classIds.addAll(explicitTypes);
        ClassNode node = registry.getClassMap().get(subject);
        // Example: a resource that is not a class node and is typed only as skos:Concept gets both
        // the leaf and the root concept ids, while one typed as Concept and another class gets
        // only the leaf id. A class node whose direct parents include the Concept node gets only
        // the root id.
        if (node == null) {
            classIds.add(leafConceptId);
            if (explicitTypes.size() == 1 && explicitTypes.contains(conceptId))
                classIds.add(rootConceptId);
        } else if (node.getParents().contains(conceptNode))
            classIds.add(rootConceptId);
    }

    private void buildClassIndexes() {
        // The width is taken from the largest class-map key, whereas buildClassIndex, which stores
        // node ids, takes it from the largest node-map key.
        byte bytesPerId = NumberUtils.bytesNeeded(Collections.max(registry.getClassMap().keySet()));
        // Indexes run from 1 to the number of sets, matching the ids that ClassSetIndex hands out
        // from 1 upward.
        resourceIndex = new IdSetSequence(1L, closureIndex.getIdCount(), bytesPerId);
        // inverse maps each set id to its node ids, and each node is widened to its equivalent
        // ids, so every entry lists all equivalent ids of its nodes.
        closureIndex.getSetToId().inverse().forEach((sid, classIds) -> {
            Iterator<Long> classIdIter = classIds
                    .stream()
                    .map(nodesById::get)
                    .flatMap(node -> node.getEquivalentIds().stream())
                    .collect(Collectors.toSet()).iterator();
            resourceIndex.add(sid, classIdIter);
        });
        resourceIndex.finish();
        inferredClassIndex = buildClassIndex(true);
        directClassIndex = buildClassIndex(false);
    }

    private IdSetSequence buildClassIndex(boolean closure) {
        byte bytesPerId = NumberUtils.bytesNeeded(Collections.max(registry.getNodeMap().keySet()));
        IdSetSequence index = new IdSetSequence(1L, closureIndex.getIdCount(), bytesPerId);
        closureIndex.getSetToId().inverse().forEach((setId, classIds) -> {
            Stream<ClassNode> nodeStream = classIds
                    .stream()
                    .map(nodesById::get);
            // When closure is true, each node is replaced by the nodes that streamDescendants
            // yields, which gives the inferred entries; otherwise the set's own node ids are
            // stored.
            if (closure)
                nodeStream = nodeStream.flatMap(HierarchyNode::streamDescendants);
                    Iterator<Long> classIdIter = nodeStream
                    .map(ClassNode::getId)
                    .collect(Collectors.toSet()).iterator();
            index.add(setId, classIdIter);
        });
        // finish is called only after all sets have been added, as for resourceIndex.
        index.finish();
        return index;
    }
}
