/*
 * Builds TableEntry rows that map selected predicate IRIs to value lists for a resource. A set of
 * predicate names is resolved into PredicateData by buildPredicateData, and the result is cached
 * per set through ResourceSetLoader. buildTableEntry queries the triple indices for each predicate
 * according to its literal kind and drops language-tagged strings rejected by the optional
 * LanguageFilter. It also sorts single-kind value lists with a locale collator or natural order.
 * exploreBySubject and exploreById first resolve an IRI or id and the representative class node of
 * the subject.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterators;
import com.google.common.collect.Ordering;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.LiteralType;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class ResourceExplorer {

    protected final CompactDictionary dictionary;
    protected final RdfClassHierarchy hierarchy;
    protected final RepresentativeIndex representativeIndex;
    protected final PropertyIndex propertyTypes;
    protected final ClassHierarchy propertyHierarchy;
    protected final SortingIndex localeConfig;
    protected final BaseFilterResolver storeFactory;
    protected final ConnectionFinder dataStore;
    protected final PvIndices subjectIndex;
    protected final CtcIndices tripleIndex;
    protected final ContainerIndex literalIndex;
    protected Collator collator;
    private final LanguageFilter languageFilter;
    /**
     * Keyed by the exact set of predicate names: up to 1000 sets are kept, each expiring one
     * minute after it is written. The loader calls back into buildPredicateData on this instance.
     */
    LoadingCache<Set<String>, PredicateData> cache = CacheBuilder.newBuilder().maximumSize(1000)
                                                                 .expireAfterWrite(1, TimeUnit.MINUTES)
                                                                 .build(new ResourceSetLoader(this));

    public ResourceExplorer(CompactDictionary dictionary, RepresentativeIndex representativeIndex,
                            BaseFilterResolver storeFactory, ConnectionFinder dataStore,
                            SortingIndex localeConfig,
                            ContainerIndex literalIndex,
                            @Nullable LanguageFilter languageFilter) {
        this.dictionary = dictionary;
        this.storeFactory = storeFactory;
        this.dataStore = dataStore;
        this.subjectIndex = storeFactory.getIndexContext();
        this.tripleIndex = storeFactory.getIndexAccess();
        this.propertyTypes = storeFactory.getIndexStore();
        this.literalIndex = literalIndex;
        this.propertyHierarchy = subjectIndex.getReasoner();
        this.localeConfig = localeConfig;
        this.representativeIndex = representativeIndex;
        this.hierarchy = tripleIndex.getContext();
        // The collator exists only when localeConfig is present, and buildTableEntry uses it only
        // under that same condition.
        if (localeConfig != null) {
            this.collator = Collator.getInstance(localeConfig.getLocale());
        }
        this.languageFilter = languageFilter;
    }

    /**
     * Resolves predicate IRIs to ids, keeping only those with a node in propertyHierarchy. For nodes
     * listed among the special properties, all ids of that node are collected. buildTableEntry
     * reads these back as the inverse predicate ids.
     */
    final PredicateData buildPredicateData(Set<String> resources) {
        var namesById = new HashMap<Long, String>();
        for (var name : resources) {
            // numberOfPredecessors is filled in by ExplorationSession and individualIRI only
            // selects IRI sorting there, so neither is resolved to a predicate id.
            if (name.equals("http://www.semspect.de/numberOfPredecessors") ||
                    name.equals("http://www.semspect.de/individualIRI")) {
                continue;
            }
            var id = dictionary.getId(name, TripleRole.PREDICATE);
            // A predicate whose id has no node in the property hierarchy is dropped without notice
            // and gets no column.
            if (propertyHierarchy.getNodeMap().get(id) != null) {
                namesById.put(id, name);
            }
        }

        var sets = namesById.keySet().stream().map(id -> propertyHierarchy.getNodeMap().get(id))
                            .filter(x -> propertyTypes.getSpecialProperties().contains(x.getId()))
                            .flatMap(x -> x.getIds().stream())
                            .collect(Collectors.toSet());

        return new PredicateData(namesById, sets);
    }

    public TableEntry exploreBySubject(String iri, Set<String> resources, boolean excludeIriValues) {
        long subjectId = dictionary.getId(iri, TripleRole.SUBJECT);
        // An id of -1 marks an IRI unknown to the dictionary. The row keeps that id and lists an
        // empty value list for every resolved predicate, without querying any index.
        if (subjectId == -1) {
            var predicateData = getPredicateData(resources);

            Map<String, List<Comparable<?>>> map = new HashMap<>();
            var idToName = predicateData.getNamesById();
            for (var name : idToName.values()) {
                map.put(name, Collections.emptyList());
            }
            return new TableEntry(subjectId, iri, map);
        } else {
            return exploreById(subjectId, resources, excludeIriValues);
        }
    }

    public PredicateData getPredicateData(Set<String> resources) {
        try {
            return cache.get(resources);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public TableEntry exploreById(long subject, Set<String> resources,
                                  boolean excludeIriValues) {
        var representativeOfSubject = predecessorSequenceOf(subject);
        return exploreNode(subject, representativeOfSubject, resources, excludeIriValues);
    }


    protected TableEntry exploreNode(long subject, ClassNode representativeOfSubject,
                                     Set<String> predicates,
                                     boolean excludeIriValues) {
        return buildTableEntry(subject, representativeOfSubject, getPredicateData(predicates),
                excludeIriValues);
    }

    protected TableEntry buildTableEntry(long subject, ClassNode representativeOfSubject,
                                         PredicateData predicateData,
                                         boolean excludeIriValues) {
        // iterate over properties
        var resourceIRI = dictionary.getObjectString(subject).toString();
        Map<String, List<Comparable<?>>> map = new HashMap<>();
        // One pattern is reused for all predicates: the subject is fixed here and the predicate is
        // replaced on each pass.
        var pattern = new IdTriple(0, 0, 0);
        pattern.setSubject(subject);

        var idToName = predicateData.getNamesById();
        var inverseProperties = predicateData.getInversePredicateIds();

        for (var predicateId : idToName.keySet()) {

            pattern.setPredicate(predicateId);
            boolean addedInverse = false;
            boolean addedDirect = false;
            // For the special property ids, PSO triples across containers are read, and each
            // object is used as a container id whose member values pass through the language
            // filter. The list is created even when no values are found, so the predicate still
            // appears with an empty list.
            if (inverseProperties.contains(predicateId)) {
                var iterator = tripleIndex
                        .queryAcrossContainers(representativeOfSubject, pattern, false, TripleOrder.PSO);
                var predicateIRI = idToName.get(predicateId);
                var inverseValues = map.computeIfAbsent(predicateIRI, e -> new ArrayList<>(1));

                while (iterator.hasNext()) {
                    var object = iterator.next().getObject();
                    var containerValues = literalIndex.getMemberValues((int) object, languageFilter);
                    if (containerValues != null) {
                        inverseValues.add(containerValues);
                        addedInverse = true;
                    }
                }
            }

            var kindOfPredicate = propertyTypes.getKindOfPredicate(predicateId);

            // UNDEFINED predicates get no direct values, and IRI predicates are skipped when IRI
            // values are excluded. Values already added by the inverse branch stay in the map.
            if (kindOfPredicate.equals(LiteralType.UNDEFINED) ||
                    (excludeIriValues && kindOfPredicate.equals(LiteralType.IRI))) {
                continue;
            }

            var triples = Collections.<IdTriple>emptyIterator();

            // Kinds other than IRI read from subjectIndex. MIXED_IRI_AND_LITERAL and IRI kinds
            // also read outgoing edges from tripleIndex unless IRIs are excluded, and both
            // iterators are chained.
            if (!kindOfPredicate.equals(LiteralType.IRI)) {
                triples = Iterators.concat(triples,
                                           subjectIndex.queryByIndex(
                                                   representativeOfSubject,
                                                   pattern, null, false));
            }

            if ((kindOfPredicate.equals(LiteralType.MIXED_IRI_AND_LITERAL) || kindOfPredicate.equals(LiteralType.IRI)) &&
                    !excludeIriValues) {
                triples = Iterators.concat(triples,
                                           tripleIndex.queryByNode(representativeOfSubject, pattern,
                                                                   EdgeDirection.OUT, null, false));
            }

            // A list is only created when there is at least one triple, so a predicate without
            // values gets no map entry unless the inverse branch made one. Inside the loop below
            // predicateValues is therefore non-null.
            List<Comparable<?>> predicateValues = null;
            if (triples.hasNext()) {
                var predicateIRI = idToName.get(predicateId);
                predicateValues = map.computeIfAbsent(predicateIRI, e -> new ArrayList<>(1));
            }
            while (triples.hasNext()) {
                var object = triples.next().getObject();
                // Each object id becomes a dictionary value, and every value passes when there is
                // no language filter. Strings pass through LiteralConverter.toPlainLiteral before
                // they are stored, while other values are stored unchanged.
                var value = dictionary.getLiteralValue(object);
                if (languageFilter == null || languageFilter.acceptsValue(value)) {
                    if (value instanceof String) {
                        predicateValues.add(LiteralConverter.toPlainLiteral(value.toString()));
                    } else {
                        predicateValues.add(value);
                    }
                    addedDirect = true;
                }
            }

            // Mixed kinds and lists holding both direct and inverse values keep their insertion
            // order.
            if (kindOfPredicate.equals(LiteralType.MIXED_LITERAL) ||
                    kindOfPredicate.equals(LiteralType.MIXED_IRI_AND_LITERAL) ||
                    (addedDirect && addedInverse)) {
                continue;
            }
            Comparator cmp;
            if (localeConfig != null) {
                cmp = (Comparator) collator;
            } else {
                cmp = Ordering.natural();
            }
            var storedValues = map.get(idToName.get(predicateId));
            // The collator is used only when a locale is configured and every value is a String.
            // Otherwise natural ordering applies, which needs all values in the list to be
            // mutually comparable.
            if (storedValues != null) {
                if ((localeConfig != null) &&
                        storedValues.stream().allMatch(x -> x instanceof String)) {
                    storedValues.sort(cmp);
                } else {
                    storedValues.sort(Ordering.natural());
                }
            }
        }

        return new TableEntry(subject, resourceIRI, map);
    }

    private ClassNode predecessorSequenceOf(long subject) {
        // Only the first class from iterateClasses is taken, so the subject must have at least
        // one.
        long representativeOfSubject = representativeIndex.iterateClasses(subject).next();
        return hierarchy.getNodesById().get(representativeOfSubject);
    }
}
