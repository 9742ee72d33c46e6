package de.cybenix.semspect.store.indices.property;

import com.google.common.collect.Streams;

import de.cybenix.base.dictionary.TermDictionary;
import de.cybenix.base.entity.EntityStore;
import de.cybenix.base.hierarchy.model.HierarchyNode;
import de.cybenix.closure.model.InverseMode;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.base.hierarchy.model.PropertyNode;
import de.cybenix.closure.model.TraversalScope;
import de.cybenix.base.model.property.DataType;
import de.cybenix.base.model.property.MetaStatementFilter;
import de.cybenix.base.model.property.PropertyKind;
import de.cybenix.base.model.vocabulary.MetaVocabulary;
import de.cybenix.base.ontology.OntologyIndex;
import de.cybenix.base.storage.index.pattern.QuadPattern;
import de.cybenix.base.storage.pattern.TermRole;
import de.cybenix.base.storage.pattern.TripleFilter;
import de.cybenix.base.storage.pattern.TriplePattern;
import de.cybenix.semspect.store.exploration.statistics.AssertionCountFactory;
import de.cybenix.semspect.store.indices.cursors.ObjectIndex;
import de.cybenix.semspect.store.indices.source.IndexSource;
import de.cybenix.semspect.store.util.CountUtils;
import de.cybenix.semspect.store.util.traversal.Direction;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;
import org.tinylog.Logger;

/**
 * This class is responsible for initializing the property manager.
 */
public class PropertyIndexer {

    private final transient TermDictionary dictionary;
    private final transient EntityStore entities;
    private final transient PropertyHierarchy hierarchy;
    private final transient IndexSource indexSource;
    private final PredicateValueIndices predicateValueIndices;
    private final ClosureIndices closureIndices;
    private final OntologyIndex ontologyIndex;

    /**
     * This field determines whether meta statements are dealt with.
     */
    private final MetaStatementFilter metaStatementFilter;

    /**
     * This field contains the properties included in meta statements.
     */
    private final Set<Long> metaProperties = new UnifiedSet<>();

    /**
     * This field contains the representatives of classes declared to be meta classes.
     */
    private final Set<Long> metaNodes = new UnifiedSet<>();

    /**
     * This field contains the property kinds for the properties. Key is the property id and the value is the kind
     * of the property.
     */
    private Long2ObjectOpenHashMap<PropertyKind> dataPropertyTypes;

    /**
     * This field contains the related invertible properties for every used property. Key is the property, the set
     * contains the related properties.
     */
    private Long2ObjectOpenHashMap<Set<Long>> invertibleProperties;

    /**
     * This field contains the related non-invertible properties for every used property. Key is the property, the set
     * contains the related properties.
     */
    private Long2ObjectOpenHashMap<Set<Long>> nonInvertibleProperties;

    /**
     * This field contains the related subject properties for every used property. Key is the property, the set
     * contains the related properties.
     */
    private Long2ObjectOpenHashMap<Set<Long>> subjectProperties;

    /**
     * This map contains the values of the local object properties linked to their abstract representatives.
     */
    private Long2ObjectOpenHashMap<Set<Long>> objectPropertyAssertions;

    /**
     * This map contains the values of the data properties linked to their abstract representatives.
     */
    private Long2ObjectOpenHashMap<Set<Long>> dataPropertyAssertions;

    /**
     * This map contains the annotation property values associated with object properties.
     */
    private Long2ObjectOpenHashMap<Set<Long>> objectPropertyRestrictedValues;

    /**
     * This list contains all properties which occur in the closure indices.
     */
    private Set<Long> usedProperties;

    /**
     * This list contains the values of all object property assertions which do not belong to meta nodes.
     */
    private Set<Long> objectProperties;

    /**
     * This field contains all properties which can occur in an object position.
     */
    private Set<Long> objectPropertyIds;

    /**
     * This field contains all properties which occur in a data assertion subject position.
     */
    private Set<Long> dataPropertyIds;

    /**
     * This field contains all properties which occur in a data assertion subject position.
     */
    private Set<Long> dataPropertyValues;

    /**
     * This field contains all properties which occur in an annotation assertion subject position.
     */
    private Set<Long> annotationPropertyIds;

    /**
     * This field contains the kind of each property.
     */
    private Long2ObjectOpenHashMap<PropertyKind> propertyKinds;

    /**
     * This field contains the absolute data assertion count for all matchable data properties.
     */
    private Map<Long, Long> dataPropertyAssertionCounts;

    /**
     * This field contains the absolute object assertion count for all matchable object properties.
     */
    private Map<Long, Long> objectPropertyAssertionCounts;

    /**
     * This is the sum of object assertion counts over all hierarchy properties, set by
     * computeAssertionCounts.
     */
    private long objectAssertionTotal;


    /**
     * Used for property structure initialization.
     *
     * @param predicateValueIndices The {@link PredicateValueIndices} for the current database.
     * @param closureIndices        The {@link ClosureIndices} for the current database.
     * @param indexSource           The {@link IndexSource} for the current database.
     * @param metaStatementFilter   The meta statement filter to apply.
     */
    public PropertyIndexer(PredicateValueIndices predicateValueIndices,
                           ClosureIndices closureIndices,
                           IndexSource indexSource,
                           MetaStatementFilter metaStatementFilter) {
        this.dictionary = predicateValueIndices.getDictionary();
        // The entities must be an EntityStore, or the cast throws ClassCastException.
        this.entities = (EntityStore) predicateValueIndices.getEntities();
        this.hierarchy = predicateValueIndices.getHierarchy();
        this.predicateValueIndices = predicateValueIndices;
        this.closureIndices = closureIndices;
        this.ontologyIndex = this.closureIndices.getOntologyIndex();
        this.indexSource = indexSource;
        this.metaStatementFilter = metaStatementFilter;
    }

    /**
     * Builds the corresponding {@link MatchMode} for the repository.
     *
     * @return The corresponding {@link MatchMode}.
     */
    public MatchMode build() {
        // The order matters. removeTopProperty reads sets that only initializeProperties creates,
        // and it would fail on null fields if run first. expandInverseProperties runs last, so its
        // added inverses are not affected by the top-property removal.
        this.initializeProperties();
        removeTopProperty();
        expandInverseProperties();
        return new MatchMode(this.dictionary,
                this.entities,
                this.ontologyIndex,
                this.hierarchy,
                this.objectPropertyAssertions,
                this.dataPropertyAssertions,
                this.objectPropertyRestrictedValues,
                this.dataPropertyTypes,
                this.objectProperties,
                this.dataPropertyValues,
                this.annotationPropertyIds,
                this.propertyKinds,
                this.invertibleProperties,
                this.subjectProperties,
                this.nonInvertibleProperties,
                this.usedProperties,
                this.objectPropertyAssertionCounts,
                this.dataPropertyAssertionCounts,
                this.objectAssertionTotal,
                this.metaProperties);
    }

    /**
     * This method expands the objects property set by the implicit inverse property assertions.
     */
    private void expandInverseProperties() {
        // objectProperties is replaced by a new set holding each id together with its inverse.
        this.objectProperties = this.hierarchy.expandInverse(this.objectProperties.stream(), InverseMode.INVERSE_AND_NON_INVERSE).collect(Collectors.toCollection(UnifiedSet::new));
    }

    /**
     * Initializes the property manager. It will read the hierarchy of the given repository and extract each property name and the
     * corresponding type which it can obtain.
     */
    private void initializeProperties() {

        // Meta properties and meta nodes are only collected under this filter. Otherwise both sets
        // stay empty.
        if (this.metaStatementFilter.equals(MetaStatementFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)) {
            Set<String> metaPropertyUris = new UnifiedSet<>(MetaVocabulary.allMetaUris);
            // The meta properties are all meta URIs minus the RDF/RDFS/OWL URIs and the OWL meta
            // URIs.
            metaPropertyUris.removeAll(MetaVocabulary.rdfRdfsOwlUris);
            metaPropertyUris.removeAll(MetaVocabulary.owlMetaUris);

            // initialize all meta properties and their inferred subclasses
            metaPropertyUris.stream()
                    .map(s -> dictionary.lookupId((CharSequence) s, TermRole.OBJECT))
                    .filter(l -> l > 0)
                    .map(i -> (HierarchyNode) this.predicateValueIndices.nodeStore.getNodes().get(i))
                    .filter(Objects::nonNull)
                    .forEach(n -> this.metaProperties.add(n.getId()));

            for (Long metaPropertyId : this.metaProperties) {
                this.ontologyIndex.getSetIdsOfClass(metaPropertyId).forEach(i -> this.metaNodes.add((long) i));

                // This scan runs once per meta property over every node gathered so far, so nodes
                // added for earlier meta properties are checked again. Because metaProperties is
                // complete before this loop, a node survives only if every inferred class of its
                // representative is a declared meta property.
                Iterator<Long> nodeIdIterator = this.metaNodes.iterator();
                while (nodeIdIterator.hasNext()) {
                    Long nodeId = nodeIdIterator.next();
                    Set<Long> superClasses = Streams.stream(this.ontologyIndex.iterateInferredClassesByRepresentative(nodeId)).collect(Collectors.toSet());

                    // exclude meta classes that are not declared to be meta classes
                    if (!metaProperties.containsAll(superClasses)) {
                        // Removal goes through the iterator because removing from metaNodes
                        // directly while iterating it would throw ConcurrentModificationException.
                        nodeIdIterator.remove();
                    }
                }
            }
        }

        // These collections must exist before collectAssertions fills them, and they are replaced
        // on each run.
        this.dataPropertyTypes = new Long2ObjectOpenHashMap<>();
        this.dataPropertyIds = new UnifiedSet<>();
        this.dataPropertyValues = new UnifiedSet<>();
        this.dataPropertyAssertions = new Long2ObjectOpenHashMap<>();
        this.objectPropertyIds = new UnifiedSet<>();
        this.objectPropertyAssertions = new Long2ObjectOpenHashMap<>();

        Logger.debug("Initializing property manager...");

        // start supplier pattern
        TriplePattern pattern = new TriplePattern();

        Logger.debug("Initializing object properties...");
        Logger.debug("=====================================================");

        // Object kinds go into a throwaway map, so only the ids and the assertions survive. The
        // supplier defers the index query until collectAssertions starts iterating.
        collectAssertions(() -> this.closureIndices.findTriples(pattern, null, true, true),
                new Long2ObjectOpenHashMap<>(),
                this.objectPropertyAssertions,
                this.objectPropertyIds);

        this.objectProperties = new UnifiedSet<>();

        // Assertions keyed by a meta node are left out of objectProperties. When meta statements
        // are not filtered, metaNodes is empty and nothing is skipped.
        this.objectPropertyAssertions.forEach((prop, values) -> {
            if (metaNodes.contains(prop)) {
                return;
            }

            this.objectProperties.addAll(values);
        });

        Logger.debug("Initializing data properties...");
        Logger.debug("=====================================================");

        collectAssertions(() -> this.predicateValueIndices.findTriples(pattern, null, true),
                this.dataPropertyTypes,
                this.dataPropertyAssertions,
                this.dataPropertyIds);

        this.dataPropertyAssertions.forEach((prop, values) -> {
            if (metaNodes.contains(prop)) {
                return;
            }

            this.dataPropertyValues.addAll(values);
        });

        // This must run after objectPropertyAssertions is filled, because it scans them. It must
        // also run before computeRelatedProperties, which reads annotationPropertyIds.
        initializeAnnotationProperties();

        this.propertyKinds = new Long2ObjectOpenHashMap<>();

        // A property seen both in data triples and in object triples is marked
        // MIXED_IRI_AND_LITERAL. Math.toIntExact throws ArithmeticException for ids outside the
        // int range.
        this.dataPropertyTypes.forEach((prop, kind) -> {
            if (this.objectPropertyIds.contains(prop)) {
                this.propertyKinds.put(Math.toIntExact(prop), PropertyKind.MIXED_IRI_AND_LITERAL);
            } else {
                this.propertyKinds.put(Math.toIntExact(prop), kind);
            }
        });

        // Object properties with no data kind default to IRI. A kind set in the previous loop is
        // never overwritten.
        this.objectPropertyIds.forEach(prop -> {
            if (!this.propertyKinds.containsKey(prop.intValue())) {
                this.propertyKinds.put(prop.intValue(), PropertyKind.IRI);
            }
        });

        computeRelatedProperties();
        computeAssertionCounts();

        Logger.debug("Property manager successfully initialized.");

    }

    /**
     * Sets the related invertible, non-invertible and subject properties for every used property.
     */
    private void computeRelatedProperties() {
        // The property count is only used as initial capacity for the maps and sets.
        final int size = this.hierarchy.getProperties().size();

        this.invertibleProperties = new Long2ObjectOpenHashMap<>(size);
        this.subjectProperties = new Long2ObjectOpenHashMap<>(size);
        this.nonInvertibleProperties = new Long2ObjectOpenHashMap<>(size);
        this.usedProperties = new LongOpenHashSet(size);

        long classId = this.dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", TermRole.OBJECT);
        HierarchyNode statement = (HierarchyNode) this.entities.getNodes().get(classId);

        for (PropertyNode property : this.hierarchy.getProperties()) {
            RoaringBitmap matchedAnnotationPropertyIds = new RoaringBitmap();

            // A property counts as used when any closure index yields a positive id for a quad
            // with that property in second position. Properties without such matches are skipped
            // and stay out of usedProperties.
            this.closureIndices.indexes.values().stream()
                    .map(index -> index.iterate(new QuadPattern(0, property.getId(), 0, 0)))
                    .forEach(extractor -> extractor.forEachRemaining(e -> {
                        if (e.getId() > 0) {
                            matchedAnnotationPropertyIds.add((int) e.getId());
                        }
                    }));

            if (matchedAnnotationPropertyIds.getCardinality() == 0) {
                continue;
            }

            this.usedProperties.add(property.getId());
            LongOpenHashSet subjectPropertyValues = new LongOpenHashSet(size);
            LongOpenHashSet invertibleValues = new LongOpenHashSet(size);
            LongOpenHashSet nonInvertibleValues = new LongOpenHashSet(size);

            // Subjects of data triples whose predicate is one of the matched ids become subject
            // properties.
            Streams.stream(this.predicateValueIndices.findTriples(statement, new TriplePattern(), null, true))
                    .filter(triple -> matchedAnnotationPropertyIds.contains((int) triple.getPredicate()))
                    .forEach(triple -> subjectPropertyValues.add(triple.getSubject()));

            Streams.stream(this.closureIndices.findTriples(statement, new TriplePattern(0, 0, 0), Direction.OUT, null, true))
                    .filter(triple -> matchedAnnotationPropertyIds.contains((int) triple.getPredicate()))
                    .forEach(triple -> {
                        long objectId = triple.getSubject();

                        // Closure triple subjects that are annotation property ids are
                        // non-invertible. All others are invertible.
                        if (this.annotationPropertyIds.contains(objectId)) {
                            nonInvertibleValues.add(objectId);
                        } else {
                            invertibleValues.add(objectId);
                        }
                    });

            // Only the invertible set is expanded with inverse properties as well.
            this.hierarchy.addInverses(subjectPropertyValues, InverseMode.NON_INVERSE);
            this.hierarchy.addInverses(invertibleValues, InverseMode.INVERSE_AND_NON_INVERSE);
            this.hierarchy.addInverses(nonInvertibleValues, InverseMode.NON_INVERSE);

            // The three sets are attached to the property and to every node related to it in
            // either direction. Empty sets are never stored, so a missing key means no related
            // properties of that kind.
            this.hierarchy.getRelated(property.getId(), TraversalScope.ONLY_GIVEN_NODE, InverseMode.INVERSE_AND_NON_INVERSE).forEach(id -> {
                if (!invertibleValues.isEmpty()) {
                    this.invertibleProperties.computeIfAbsent(Math.toIntExact(id), k -> new LongOpenHashSet(size)).addAll(invertibleValues);
                }

                if (!subjectPropertyValues.isEmpty()) {
                    this.subjectProperties.computeIfAbsent(Math.toIntExact(id), k -> new LongOpenHashSet(size)).addAll(subjectPropertyValues);
                }

                if (!nonInvertibleValues.isEmpty()) {
                    this.nonInvertibleProperties.computeIfAbsent(Math.toIntExact(id), k -> new LongOpenHashSet(size)).addAll(nonInvertibleValues);
                }
            });

        }

    }


    /**
     * This method collects the absolute object and literal assertion count for every matchable property in the repository.
     */
    private void computeAssertionCounts() {
        Logger.info("Computing data property assertion counts...");
        this.dataPropertyAssertionCounts = countAssertions(this.dataPropertyIds, this::computeDataAssertionCount);
        Logger.info("Data property assertion counts successfully computed.");
        Logger.info("Computing object property assertion counts...");
        this.objectPropertyAssertionCounts = countAssertions(this.objectPropertyIds, this::computeObjectAssertionCount);
        Logger.info("Object property assertion counts successfully computed.");

        // The total only adds hierarchy properties that have an object count, so properties
        // without an entry contribute nothing.
        this.objectAssertionTotal = this.hierarchy.getAllProperties().stream()
                .filter(node -> this.objectPropertyAssertionCounts.containsKey(node.getId()))
                .mapToLong(key -> this.objectPropertyAssertionCounts.get(key.getId()))
                .sum();
    }

    /**
     * This function computes the data assertion count for the data property with id {@code propertyId}.
     *
     * @param propertyId The property id to find all assertions for.
     * @return Number of data assertions associated with property {@code propertyId}.
     */
    private Long computeDataAssertionCount(long propertyId) {
        // The property must be known and have at least one range id. Only the first range id is
        // used as the predicate of the pattern, and an empty range set makes next() throw
        // NoSuchElementException.
        PropertyNode property = this.hierarchy.getPropertiesById().get(propertyId);
        long rangeId = property.getRangeIds().iterator().next();
        TriplePattern pattern = new TriplePattern(0, rangeId, 0);

        return (long) CountUtils.count(this.predicateValueIndices.findTriples(pattern, null, false));
    }

    /**
     * This method computes the absolute object assertion count for the object property with id {@code propertyId}.
     *
     * @param propertyId Id of the object property.
     * @return Absolute number of object assertions associated with the property identifier {@code propertyId}.
     */
    private Long computeObjectAssertionCount(long propertyId) {
        TriplePattern relationPattern = new TriplePattern(0, propertyId, 0);
        return (long) CountUtils.count(
                new ObjectIndex(relationPattern, true, this.closureIndices)
                        .setFilter((TripleFilter) null, true)
                        .setAscending(true)
                        .build()
                        .iterator()
        );
    }

    /**
     * This method counts all assertions for the properties whose id is supplied by {@code properties}.
     *
     * @param properties Properties whose assertion count should be computed.
     * @param function   Function to compute the assertion count for a single property.
     * @return {@link Map} containing the property ids as keys and the absolute count of associated assertions as value.
     */
    private Map<Long, Long> countAssertions(Set<Long> properties, Function<Long, Long> function) {
        return new AssertionCountFactory(properties, function, 1).generateAssertionCountMap();
    }


    /**
     * Initializes the list of annotation properties.
     */
    private void initializeAnnotationProperties() {
        // Both seq and non-seq subjects of the index source are mapped through the property index
        // into one id set. Each index must resolve to a property, or the lookup fails with a
        // NullPointerException.
        this.annotationPropertyIds = this.indexSource.getNonSeqSubjects().stream()
                .map(s -> this.hierarchy.getPropertiesByIndex().get(s).getId())
                .collect(Collectors.toCollection(LongOpenHashSet::new));

        this.annotationPropertyIds.addAll(this.indexSource.getSeqSubjects().stream()
                .map(s -> this.hierarchy.getPropertiesByIndex().get(s).getId())
                .collect(Collectors.toCollection(LongOpenHashSet::new)));

        // For every object property, only the values that are annotation property ids are kept.
        // Properties left with no such values get no entry.
        this.objectPropertyRestrictedValues = new Long2ObjectOpenHashMap<>();
        this.objectPropertyAssertions.forEach((propId, values) -> {
            Set<Long> restrictedValues = new LongOpenHashSet();
            values.forEach(value -> {
                if (this.annotationPropertyIds.contains(value)) {
                    restrictedValues.add(value);
                }
            });

            if (!restrictedValues.isEmpty()) {
                this.objectPropertyRestrictedValues.put(propId.intValue(), restrictedValues);
            }
        });
    }

    /**
     * This method collects all triple based assertions in the repository. It populates the given maps and set.
     *
     * @param tripleSupplier      {@link Supplier} providing all triples which should be added.
     * @param propertyKindMap     {@link Map} pointer to property id -> {@link PropertyKind} map.
     * @param propertyAssertions  {@link Map} pointer to property id-> {@link Set} associated values.
     * @param propertiesToPopulate {@link Set} pointer populated with the object values.
     */
    private void collectAssertions(Supplier<Iterator<TriplePattern>> tripleSupplier,
                                   Map<Long, PropertyKind> propertyKindMap,
                                   Map<Long, Set<Long>> propertyAssertions,
                                   Set<Long> propertiesToPopulate) {
        Iterator<TriplePattern> iterator = tripleSupplier.get();
        while (iterator.hasNext()) {
            TriplePattern triple = iterator.next();
            // The subject becomes the member value, while the map key is the representative of the
            // predicate.
            long value = triple.getSubject();

            // Collect all subjects for the determined properties
            propertiesToPopulate.add(value);

            // Set the property kind for the property
            addPropertyKind(this.dictionary.getDataType(triple.getObject()), value, propertyKindMap);

            // Add the object to the corresponding representative
            propertyAssertions.computeIfAbsent(this.ontologyIndex.getRepresentative(triple.getPredicate()), v -> new LongOpenHashSet()).add(value);
        }

        // Set the property kind for the properties to the combined
        // property kind of the property and its descendants
        for (int level = this.hierarchy.getHierarchyDepth(); level >= 1; level--) {
            for (PropertyNode p : this.hierarchy.getNodesAtDepth(level, level)) {
                Set<PropertyKind> ancestorPropertyKinds = this.hierarchy
                        // get the given node and its descendants
                        .getRelated(p, TraversalScope.GIVEN_AND_DESCENDANT_NODES, InverseMode.NON_INVERSE).stream()
                        // get their property kind
                        .map(propertyKindMap::get)
                        // skip the nodes without a property kind
                        .filter(Objects::nonNull)
                        // yield a set
                        .collect(Collectors.toSet());

                // UNDEFINED is dropped whenever a real kind is also present, so one untyped
                // descendant cannot blur the result. If UNDEFINED is the only kind, it is kept.
                if (ancestorPropertyKinds.size() > 1) {
                    ancestorPropertyKinds.remove(PropertyKind.UNDEFINED);
                }

                // combine the property kinds as far as possible
                PropertyKind combinedPropertyKind = PropertyKind.combine(ancestorPropertyKinds);

                // only set the property kind if a specific property kind can be determined
                if (!combinedPropertyKind.equals(PropertyKind.UNDEFINED)) {
                    // An UNDEFINED result is never written, so an existing entry for the node
                    // stays as it was.
                    propertyKindMap.put(p.getId(), combinedPropertyKind);
                }
            }
        }

        // inverse properties of the keys should have property kind IRI
        for (Long propId : new LongOpenHashSet(propertyKindMap.keySet())) {
            // Every key must be present in getPropertiesById, otherwise the next statement fails
            // with a NullPointerException.
            PropertyNode property = this.hierarchy.getPropertiesById().get(propId.longValue());
            PropertyKind currentKind = propertyKindMap.get(propId);

            // add inverse property kinds
            property.getInverseOf().ifPresent(inverseProperty -> {
                if (!currentKind.equals(PropertyKind.IRI)) {
                    Logger.warn("Property with owl:inverseOf definition should only relate to IRIs.");
                }

                // The inverse is forced to IRI and overwrites any kind collected for it. The
                // warning only logs the conflict and changes nothing.
                propertyKindMap.put(inverseProperty.getId(), PropertyKind.IRI);
            });
        }

        // Keys added by the hierarchy pass and by the inverse pass also land in the populated set,
        // not just the subjects seen in triples.
        propertiesToPopulate.addAll(propertyKindMap.keySet());
    }

    /**
     * This method adds a property kind to a given property key in the corresponding {@link Long2ObjectOpenHashMap}.
     *
     * @param dataType        {@link DataType} to combine into a property kind.
     * @param propertyKey     The property key to store the new property kind.
     * @param propertyKindMap The map to store the property kind associated with {@code propertyKey}.
     */
    private void addPropertyKind(DataType dataType, long propertyKey, Map<Long, PropertyKind> propertyKindMap) {
        // The first observation is stored as is. Later ones are merged, and UNDEFINED is dropped
        // when paired with a real kind. For example, a stored UNDEFINED plus a new K gives {K},
        // which combines to K. Two equal kinds collapse to a one-element set.
        PropertyKind prevPropertyKind = propertyKindMap.get(propertyKey);
        if (prevPropertyKind == null) {
            PropertyKind parsedDataType = PropertyKind.fromDataType(dataType);
            // Just add the property kind to the map
            propertyKindMap.put(propertyKey, parsedDataType);
        } else {
            PropertyKind parsedDataType = PropertyKind.fromDataType(dataType);
            Set<PropertyKind> propertyKinds = UnifiedSet.newSetWith(parsedDataType, prevPropertyKind);
            if (propertyKinds.size() > 1) {
                propertyKinds.remove(PropertyKind.UNDEFINED);
            }
            PropertyKind newPropertyKind = PropertyKind.combine(propertyKinds);
            // Update the property kind
            propertyKindMap.put(propertyKey, newPropertyKind);
        }
    }

    /**
     * This method removes the dataset specific owl:topProperty from the fields associated with data properties.
     */
    private void removeTopProperty() {
        // The top property must exist in the hierarchy, or this fails with a NullPointerException.
        // It is removed only from value sets. Map keys, objectProperties, propertyKinds and
        // usedProperties keep it.
        PropertyNode topProperty = this.hierarchy.getPropertiesByUri().get("http://www.semspect.de/topProperty");
        this.dataPropertyValues.remove(topProperty.getId());

        for (Set<Long> values : this.dataPropertyAssertions.values()) {
            values.remove(topProperty.getId());
        }

        this.annotationPropertyIds.remove(topProperty.getId());

        this.subjectProperties.values().forEach(list -> list.remove(topProperty.getId()));
        this.invertibleProperties.values().forEach(list -> list.remove(topProperty.getId()));
        this.nonInvertibleProperties.values().forEach(list -> list.remove(topProperty.getId()));
    }

}
