/*
 * Builds one table row per resource, mapping each configured predicate IRI to the list of values
 * the closure indices hold at a class-node snapshot. initPredicates resolves the IRIs to
 * dictionary ids and collects the resource ids of the property nodes. createEntry walks every
 * resolved predicate: it adds container values for predicates in predicateIds, then literal and
 * object values chosen by the property type, and finally sorts most lists. getEntry takes its
 * snapshot from the resource's first classmate class, and getEntryForIri adds an empty placeholder
 * row for IRIs missing from the dictionary.
 */
package de.cybenix.semspect.store.exploration.table;

import com.google.common.collect.Iterators;
import com.google.common.collect.Ordering;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.rdf.model.triple.Triple2;
import de.cybenix.rdf.model.triple.TripleComponent;
import de.cybenix.rdf.model.triple.iterator.TripleIterator;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.rdf.util.types.PropertyType;
import de.cybenix.semspect.store.graph.direction.Direction2;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.indices.closure.PropertyTypeIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.container.ContainerList;
import de.cybenix.semspect.store.path.strategy.FilterResolver;
import de.cybenix.semspect.store.path.search.PathSearcher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class TableBuilder {

    protected final CompactDictionary dictionary;
    protected final ResourceRegistry resourceStore;
    protected final ResourceClassIndex resourceClassIndex;
    protected final PropertyTypeIndex propertyTypes;
    /**
     * Rebuilt by every initPredicates call. Only IRIs with a positive dictionary id are kept.
     */
    protected Map<Long, String> predicateIdToIri;
    /**
     * Resource ids of the property nodes behind the resolved predicates. createEntry adds
     * container values only for predicate ids found here.
     */
    protected Set<Long> predicateIds;
    protected final PropertyHierarchy resourceMap;
    protected final LanguageSortingIndex languageSortingIndex;
    protected final FilterResolver store;
    protected final PathSearcher pathSearcher;
    protected final PredicateValueIndices valueIndex;
    protected final ClosureIndices objectIndex;
    protected final ContainerIndex individualIndex;
    protected Collator collator;
    /**
     * Read by createEntry on every call, so changing it affects rows built afterwards.
     */
    protected boolean excludeIRIs;
    private LanguageFilter languageFilter;

    public TableBuilder(CompactDictionary dictionary,
                        ResourceClassIndex resourceClassIndex,
                        FilterResolver store,
                        PathSearcher pathSearcher,
                        LanguageSortingIndex languageSortingIndex,
                        ContainerIndex individualIndex,
                        Collection<String> predicateIris,
                        boolean excludeIRIs,
                        @Nullable LanguageFilter languageFilter) {

        this.dictionary = dictionary;
        this.store = store;
        this.pathSearcher = pathSearcher;
        this.valueIndex = store.getDataIndex();
        this.objectIndex = store.getValueIndex();
        this.propertyTypes = store.getPropertyIndex();
        this.individualIndex = individualIndex;
        this.resourceMap = valueIndex.getPropertyHierarchy();
        this.languageSortingIndex = languageSortingIndex;
        this.resourceClassIndex = resourceClassIndex;
        this.excludeIRIs = excludeIRIs;
        this.resourceStore = objectIndex.getResourceRegistry();

        if (languageSortingIndex != null) {
            // The collator exists only when languageSortingIndex is set. createEntry uses it only
            // in that case.
            collator = Collator.getInstance(languageSortingIndex.getLocale());
        }
        this.languageFilter = languageFilter;
        initPredicates(predicateIris);
    }

    public void initPredicates(Collection<String> predicateIRIs) {
        predicateIdToIri = new HashMap<>();

        for (String predicateIri : predicateIRIs) {

            // These pseudo-predicates have no triples. CachedTableBuilder supplies the values for
            // numberOfPredecessors and uses individualIRI only as a sort key.
            if (predicateIri.equals("http://www.semspect.de/numberOfPredecessors") ||
                    predicateIri.equals("http://www.semspect.de/individualIRI")) {
                continue;
            }

            long predicateId = dictionary.lookupId((CharSequence) predicateIri, TripleComponent.PREDICATE);

            if (predicateId > 0) {
                predicateIdToIri.put(predicateId, predicateIri);
            }
        }

        // Each resolved predicate id must have a node in the hierarchy's node map. Nodes whose ids
        // are not property ids are dropped, and the resource ids of the rest are merged into one
        // set.
        predicateIds = predicateIdToIri.keySet().stream().map(id -> (NodeInfo) resourceMap.getNodeMap().get((long) id)) // predicateIds are the IDs of the resources of the property, not the property itself

                .filter(propertyNode -> propertyTypes.getPropertyIds().contains(propertyNode.getId())) // only keep properties

                .flatMap(node -> node.getResourceIds().stream()).collect(Collectors.toSet());
    }

    public TableEntry getEntryForIri(String resourceIRI) {
        long resourceId = dictionary.lookupId((CharSequence) resourceIRI, TripleComponent.SUBJECT);

        // A resource missing from the dictionary gets a row with id -1 and an empty list for each
        // predicate, so a table can still show it.
        if (resourceId == -1) {
            Map<String, List<Comparable<?>>> propToEmptyList = new HashMap<>();

            for (String propIri : predicateIdToIri.values()) {
                propToEmptyList.put(propIri, Collections.emptyList());
            }

            return new TableEntry(resourceId, resourceIRI, propToEmptyList);
        }

        return getEntry(resourceId);
    }

    public TableEntry getEntry(long resourceId) {
        return createEntry(resourceId, getSnapshot(resourceId));
    }

    protected TableEntry createEntry(long resourceId, ClassNode snapshot) {

        String resourceIRI = dictionary.getLexicalValue(resourceId).toString();
        Map<String, List<Comparable<?>>> propertyMap = new HashMap<>();

        // One triple is reused: the subject stays fixed while the predicate changes each loop, and
        // it serves as the lookup pattern for every index query below.
        Triple2 triple = new Triple2(0L, 0L, 0L);
        triple.setSubject(resourceId);

        for (long predicateId : predicateIdToIri.keySet()) {
            triple.setPredicate(predicateId);

            if (predicateIds.contains(predicateId)) {

                TripleIterator objectTriples = objectIndex.findObjectTriples(snapshot, triple, false);
                List<Comparable<?>> propertyValues = propertyMap.computeIfAbsent(predicateIdToIri.get(predicateId), k -> new ArrayList<>(1));

                while (objectTriples.hasNext()) {
                    Triple2 objectTriple = objectTriples.next();
                    // The object id is narrowed to int for the container lookup. Containers the
                    // index returns as null are skipped, and the language filter goes to the index
                    // as well.
                    ContainerList container = individualIndex.getValues((int) objectTriple.getObject(), languageFilter);

                    if (container != null) {
                        propertyValues.add(container);
                    }
                }
            }

            PropertyType propertyType = propertyTypes.getPropertyType(predicateId);

            // UNDEFINED properties, and IRI properties while excludeIRIs is set, get no triple
            // values, but any container values added above remain.
            if (propertyType.equals(PropertyType.UNDEFINED) || (excludeIRIs && propertyType.equals(PropertyType.IRI))) {
                continue;
            }

            Iterator<Triple2> valueIterator = Collections.emptyIterator();

            // iterate over predicate to literal value edges for not only IRI properties
            if (!propertyType.equals(PropertyType.IRI)) {
                // Literal values are read for every type except IRI, including
                // MIXED_IRI_AND_LITERAL.
                valueIterator = Iterators.concat(valueIterator, valueIndex.findValueTriples(snapshot, triple, null, false));
            }

            // iterate over predicate to resource object edges for IRI and mixed properties
            if ((propertyType.equals(PropertyType.MIXED_IRI_AND_LITERAL) ||
                    propertyType.equals(PropertyType.IRI)) && !excludeIRIs) {
                valueIterator = Iterators.concat(valueIterator, objectIndex.findEdgeTriples(snapshot, triple, Direction2.OUT, null, false));
            }

            List<Comparable<?>> propertyValues = null;
            // The list is created only when triple values exist. A predicate with neither
            // containers nor values therefore has no key in the row, and renderAsciiTable shows an
            // empty cell for it.
            if (valueIterator.hasNext()) {
                propertyValues = propertyMap.computeIfAbsent(predicateIdToIri.get(predicateId), k -> new ArrayList<>(1));
            }

            while (valueIterator.hasNext()) {
                Triple2 valueTriple = valueIterator.next();
                Comparable value = dictionary.getTypedValue(valueTriple.getObject());

                // Drops tagged strings whose language does not match. Non-string and untagged
                // values pass.
                if (languageFilter != null && !languageFilter.accepts(value)) {
                    continue;
                }

                if (value instanceof String) {
                    // Strings are stored in their XsdLiterals-normalized form rather than as raw
                    // typed values.
                    propertyValues.add(XsdLiterals.normalizeLiteral(value.toString()));
                }
                else {
                    propertyValues.add(value);
                }
            }

            // Lists of MIXED_LITERAL and MIXED_IRI_AND_LITERAL properties keep their index order.
            // Other lists are sorted with the collator only when a sorting index exists and every
            // value is a String, and by natural order in all other cases.
            if (!propertyType.equals(PropertyType.MIXED_LITERAL) && !propertyType.equals(PropertyType.MIXED_IRI_AND_LITERAL)) {
                Comparator comparator;

                if (languageSortingIndex != null) {
                    comparator = collator;
                }
                else {
                    comparator = Ordering.natural();
                }

                List<Comparable<?>> mixedValues = propertyMap.get(predicateIdToIri.get(predicateId));

                if (mixedValues != null) {
                    if (languageSortingIndex == null || !mixedValues.stream().allMatch(value -> value instanceof String)) {
                        mixedValues.sort(Ordering.natural());
                    }
                    else {
                        mixedValues.sort(comparator);
                    }
                }
            }
        }

        return new TableEntry(resourceId, resourceIRI, propertyMap);
    }

    private ClassNode getSnapshot(long resourceId) {
        // The first classmate class stands for the resource, and its ClassNode serves as the
        // snapshot for every index lookup in createEntry.
        long representativeClassId = (Long) resourceClassIndex.iterateClassmates(resourceId).next();
        return (ClassNode) resourceStore.getClassNodeMap().get(representativeClassId);
    }

    public boolean isExcludeIRIs() {
        return excludeIRIs;
    }

    public void setExcludeIRIs(boolean excludeIRIs) {
        this.excludeIRIs = excludeIRIs;
    }
}
