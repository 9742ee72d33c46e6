/*
 * Answers property questions over a class hierarchy: which predicates a class carries (literal- or
 * IRI-valued, its own or gathered from representatives and subclasses), the value kind and type of
 * a predicate, and its domain, range, inverse, functional and cardinality facts. Maps keyed by
 * class or node ids arrive ready-made through the package-private constructor, and this class only
 * reads them. Name-based methods resolve strings through the dictionary, map the predicate id to
 * its PropertyNode, and then read the maps by node id. Result id sets are widened through the
 * property hierarchy and often stripped of the root property's ids. The maps are written with Kryo
 * by save, while the transient dictionary and hierarchies must be reattached by load before any
 * query.
 */
package de.cybenix.semspect.store.indices.property;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.rdf.LiteralType;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.semspect.store.persistence.KryoConfig;

import it.unimi.dsi.fastutil.Function;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

public class PropertyIndex implements Serializable {

    public static final String PROPERTY_MANAGER = "propertyManager";
    /**
     * The five transient fields are references passed in from outside, so jamm's memory
     * measurement skips them and Kryo does not write them; load sets them again after reading.
     */
    @Unmetered
    private transient CompactDictionary dictionary;
    @Unmetered
    private transient AbstractHierarchy graph;
    @Unmetered
    private transient ClassHierarchy propertyHierarchy;
    @Unmetered
    private transient PropertyNode rootProperty;
    @Unmetered
    private transient RepresentativeIndex classHierarchy;

    /**
     * Keys are class ids, widened from the int ids of the representative index. Values are the
     * IRI-valued predicate ids seen for that class; literalValues has the same shape for
     * literal-valued predicates.
     */
    private Map<Long, Set<Long>> iriValues;
    private Map<Long, Set<Long>> literalValues;
    /**
     * Read by getInverseValues with the same class-id keys; a class without an entry contributes
     * nothing there.
     */
    private Map<Long, Set<Long>> inverseIndex;
    /**
     * Keyed by property node id (getTypeOfNode) and read per predicate id in
     * collectPredicatesOfKind; nodeKinds below is keyed the same way.
     */
    private Map<Long, LiteralType> predicateTypes;
    private Set<Long> assertedProperties;
    /**
     * Derived in the constructor as the union of all iriValues sets; allLiteralValues is built the
     * same way from literalValues.
     */
    private Set<Long> allIriValues;
    private Set<Long> allLiteralValues;
    private Set<Long> assertedDataProperties;
    private Set<Long> specialProperties;
    private Map<Long, LiteralType> nodeKinds;
    private Map<Long, Set<Long>> domainProperties;
    private Map<Long, Set<Long>> inverseProperties;
    private Map<Long, Set<Long>> rangeProperties;
    private Set<Long> functionalProperties;
    /**
     * Absent entries read as 0 through getMinCardinality and getMaxCardinality, so a missing bound
     * and an explicit 0 look the same to callers.
     */
    private Map<Long, Long> minCardinalities;
    private Map<Long, Long> maxCardinalities;
    private Set<Long> excludedNodes;
    private long version;

    /**
     * Gives deserialization a no-arg instance; the non-transient fields then come from the stream,
     * and the transient ones are set by load.
     */
    private PropertyIndex() {
    }

    /**
     * The constructor takes maxCardinalities before minCardinalities, the reverse of the field
     * order, so callers must pass them in that order. The constructor stores the argument maps
     * without copying them.
     */
    PropertyIndex(CompactDictionary dictionary,
                  AbstractHierarchy hierarchy,
                  RepresentativeIndex classHierarchy,
                  ClassHierarchy propertyHierarchy,
                  Map<Long, Set<Long>> iriValues,
                  Map<Long, Set<Long>> literalValues,
                  Map<Long, Set<Long>> inverseIndex,
                  Map<Long, LiteralType> predicateTypes,
                  Set<Long> assertedProperties,
                  Set<Long> assertedDataProperties,
                  Set<Long> specialProperties,
                  Map<Long, LiteralType> nodeKinds,
                  Map<Long, Set<Long>> domainProperties,
                  Map<Long, Set<Long>> inverseProperties,
                  Map<Long, Set<Long>> rangeProperties,
                  Set<Long> functionalProperties,
                  Map<Long, Long> maxCardinalities,
                  Map<Long, Long> minCardinalities,
                  long version,
                  Set<Long> excludedNodes) {
        this.dictionary = dictionary;
        this.graph = hierarchy;
        this.classHierarchy = classHierarchy;
        this.propertyHierarchy = propertyHierarchy;
        // Needs at least one root node, since next() on an empty iterator throws. With several
        // roots, only the first in iteration order becomes the root whose ids are later removed
        // from results.
        this.rootProperty = propertyHierarchy.getRootNodes().iterator().next();
        this.iriValues = iriValues;
        this.literalValues = literalValues;
        this.inverseIndex = inverseIndex;
        this.predicateTypes = predicateTypes;
        this.assertedProperties = assertedProperties;
        this.assertedDataProperties = assertedDataProperties;
        this.specialProperties = specialProperties;
        this.nodeKinds = nodeKinds;
        this.maxCardinalities = maxCardinalities;
        this.minCardinalities = minCardinalities;
        this.domainProperties = domainProperties;
        this.inverseProperties = inverseProperties;
        this.rangeProperties = rangeProperties;
        this.functionalProperties = functionalProperties;
        this.version = version;
        this.excludedNodes = excludedNodes;

        // The initial capacity is only a size hint taken from assertedProperties. The union merges
        // duplicates: iriValues {1:{10,11}, 2:{11,12}} gives allIriValues {10,11,12}.
        this.allIriValues = new UnifiedSet<>(assertedProperties.size() * 2);
        iriValues.forEach((k, v) -> allIriValues.addAll(v));
        this.allLiteralValues = new UnifiedSet<>(assertedDataProperties.size() * 2);
        literalValues.forEach((k, v) -> allLiteralValues.addAll(v));
    }

    /**
     * All predicate ids that have IRI values.
     *
     * @return a set of property ids
     */
    public Set<Long> getAllIriValues() {
        return allIriValues;
    }

    /**
     * All predicate ids that have literal values.
     *
     * @return a set of data property ids
     */
    public Set<Long> getAllLiteralValues() {
        return allLiteralValues;
    }

    /**
     * @param predicateName the name of a predicate
     * @return The kind of the object of the given property,
     * or UNDEFINED if the property is unknown.
     */
    public LiteralType getKindOfPredicateName(String predicateName) {
        // An id of -1 is treated as an unknown name and short-circuits to UNDEFINED.
        long id = dictionary.getId(predicateName, TripleRole.PREDICATE);
        if (id == -1) {
            return LiteralType.UNDEFINED;
        } else {
            return getKindOfPredicate(id);
        }
    }

    public LiteralType getKindOfPredicate(long predicateId) {
        // The kind is stored per property node, not per predicate id, so every predicate id that
        // maps to the same node gets the same answer.
        PropertyNode node = propertyHierarchy.getNodeMap().get(predicateId);
        if (node == null) {
            return LiteralType.UNDEFINED;
        }
        return getKindOfNode(node.getId());
    }


    public LiteralType getTypeOfPredicate(long predicateId) {
        PropertyNode node = propertyHierarchy.getNodeMap().get(predicateId);
        if (node == null) {
            return LiteralType.UNDEFINED;
        }
        return getTypeOfNode(node.getId());
    }

    /**
     * @param predicateName the name of the given property.
     * @return The type of the object of the given property,
     * or UNDEFINED if the property is unknown.
     **/
    public LiteralType getTypeOfPredicateName(String predicateName) {
        // No -1 check happens here; the result depends only on whether the node map holds an entry
        // for the resolved id.
        return getTypeOfPredicate(dictionary.getId(predicateName,
                TripleRole.PREDICATE));
    }

    /**
     * @param nodeId the id of a predicate node.
     * @return The kind of the object of the given property node,
     * or UNDEFINED if none is known.
     */
    public LiteralType getKindOfNode(long nodeId) {
        return nodeKinds.getOrDefault(nodeId, LiteralType.UNDEFINED);
    }

    /**
     * @param nodeId the id of a predicate node.
     * @return The type of the object of the given property node,
     * or UNDEFINED if none is known.
     **/
    public LiteralType getTypeOfNode(long nodeId) {
        return predicateTypes.getOrDefault(nodeId, LiteralType.UNDEFINED);
    }

    public Set<String> getLiteralPredicateNames(String classIri,
                                                SubsumptionScope scope, PropertyHierarchyMode mode) {
        // The class IRI is resolved in the OBJECT role, and the resulting predicate ids are turned
        // back into strings in the PREDICATE role.
        return getLiteralPredicateIds(dictionary.getId(classIri, TripleRole.OBJECT),
                scope, mode)
                .stream().map(id -> dictionary.getTerm(id, TripleRole.PREDICATE)
                        .toString()).collect(Collectors.toSet());
    }

    public Set<Long> getLiteralPredicates(ClassNode classNode,
                                          SubsumptionScope scope) {
        // The hierarchy expansion is limited to ONLY_GIVEN_NODE with NON_INVERSE. Callers widen
        // the result further themselves, as getLiteralPredicateIds does.
        return collectPredicates(classNode, scope,
                id -> literalValues.getOrDefault(id, Collections.emptySet()),
                ClassHierarchyMode.ONLY_GIVEN_NODE, InverseMode.NON_INVERSE);
    }

    /**
     * Gathers predicate ids for a class by applying the accessor, a literalValues or iriValues
     * lookup, to a set of int class ids chosen by scope. For the common-subclass scope it also
     * recurses into the direct subclasses. A null class yields an empty set before any lookup.
     */
    private Set<Long> collectPredicates(
            final ClassNode classNode,
            SubsumptionScope scope,
            Function<Long, Set<Long>> accessor,
            ClassHierarchyMode mode,
            InverseMode inverseMode) {
        if (classNode == null) {
            return Collections.emptySet();
        }
        Set<Long> values = new LongOpenHashSet();
        Set<Integer> classIds = null;
        switch (scope) {
            case OF_GIVEN_AND_ALL_DESCENDANTS:
                // All-descendants scope reads the class ids of the representative; the other two
                // scopes read the representatives of the class. The last case has no break, but it
                // is the final case.
                classIds = new IntOpenHashSet(
                        classHierarchy.getClassIdsOfRepresentative(classNode.getFirstId()));
                break;
            case OF_GIVEN:
                classIds = new IntOpenHashSet(
                        classHierarchy.getRepresentativesOfClass(classNode.getFirstId()));
                break;
            case OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES:
                classIds = new IntOpenHashSet(
                        classHierarchy.getRepresentativesOfClass(classNode.getFirstId()));
        }
        // The int class ids are widened to long because the accessor maps are keyed by Long.
        for (int id : classIds) {
            values.addAll(accessor.get((long) id));
        }
        // add the properties that all non-empty direct subclasses have in common
        if (scope.equals(SubsumptionScope.OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES)
                && !classNode.getSubNodes().isEmpty()) {
            Set<Long> addedValues = null;
            // Each direct subclass that is neither in excludedNodes nor empty in the graph
            // contributes its own recursive result, expanded with ancestor nodes. These results
            // are intersected, so the recursion runs through the whole subtree below the class.
            for (final ClassNode sub : classNode.getSubNodes()) {
                if (excludedNodes.contains(sub.getFirstId())) {
                    continue;
                }
                if (graph.getNode(sub).isEmpty()) {
                    continue;
                }
                Set<Long> subLiterals = collectPredicates(
                        sub,
                        SubsumptionScope.OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES,
                        accessor,
                        ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES, inverseMode);
                // The first counted subclass seeds the intersection. Example: subclasses with
                // {p,q} and {q,r} leave {q}.
                if (addedValues == null) {
                    addedValues = new LongOpenHashSet(subLiterals);
                } else {
                    addedValues.retainAll(subLiterals);
                }
            }
            // If every subclass was skipped, addedValues stays null and nothing is added. An empty
            // intersection adds nothing either.
            if (addedValues != null) {
                values.addAll(propertyHierarchy.withoutAncestors(addedValues));
            }
        }
        // Only here are the caller's mode and inverseMode applied; the recursive calls use
        // GIVEN_AND_ANCESTOR_NODES instead.
        return propertyHierarchy.getRelatedNodesForAll(values, mode, inverseMode);
    }

    public Set<Long> getInverseValues(ClassNode classNode) {
        // Uses the same class-id set as the all-descendants scope and unions their inverseIndex
        // entries. Ids without an entry are dropped by the nonNull filter. classNode must not be
        // null.
        return classHierarchy.getClassIdsOfRepresentative(classNode.getFirstId())
                .stream()
                .map(resource -> inverseIndex.get((long) resource))
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(LongOpenHashSet::new));
    }

    public Set<Long> getLiteralPredicateIds(long classId,
                                            SubsumptionScope scope, PropertyHierarchyMode mode) {
        ClassNode classNode = graph.getNodesById().get(classId);
        if (classNode == null) {
            return Collections.emptySet();
        }
        // Each collected predicate is widened separately with the requested mode, and the results
        // are flattened into one set.
        Set<Long> predicates = getLiteralPredicates(classNode, scope)
                .stream()
                .flatMap(id -> propertyHierarchy
                        .getRelatedPredicatesById(id, mode, InverseMode.NON_INVERSE).stream())
                .collect(Collectors.toSet());
        // Strips the root property's ids, which the hierarchy widening can bring in.
        predicates.removeAll(rootProperty.getIds());
        return predicates;
    }

    public Set<Long> getInversePredicateIds(long classId,
                                            PropertyHierarchyMode mode) {
        ClassNode classNode = graph.getNodesById().get(classId);
        if (classNode == null) {
            return Collections.emptySet();
        }
        Set<Long> values = getInverseValues(classNode);
        // Widens with the given mode but always NON_INVERSE, then removes the root's ids as the
        // literal path does.
        Set<Long> related = propertyHierarchy.getRelatedPredicatesForAll(
                values, mode, InverseMode.NON_INVERSE);
        related.removeAll(rootProperty.getIds());
        return related;
    }

    public Set<String> getEquivalentAndAncestorNames() {
        return getEquivalentAndAncestorIds()
                .stream()
                .map(id -> dictionary.getObjectString(id).toString())
                .collect(Collectors.toSet());
    }

    public Set<Long> getEquivalentAndAncestorIds() {
        // Widens every asserted property by equivalents and ancestors in both inverse directions.
        // The root's ids are not removed here.
        return propertyHierarchy.getRelatedPredicatesForAll(assertedProperties,
                PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS,
                InverseMode.INVERSE_AND_NON_INVERSE);
    }

    /**
     * @return A set of all asserted propertys ids in the ontology.
     */
    public Set<Long> getAssertedProperties() {
        return assertedProperties;
    }

    /**
     * The names of the literal and of the IRI predicates of the class in the given scope.
     */
    public Set<String> getProperties(String classIri, SubsumptionScope scope, PropertyHierarchyMode mode) {
        // Literal names come first and IRI names are added to them; a name present in both appears
        // once.
        Set<String> names = new UnifiedSet<>(getLiteralPredicateNames(classIri, scope, mode));
        names.addAll(getIriPredicateNames(classIri, scope, mode));
        return names;
    }

    /**
     * The names of the literal and of the IRI predicates of the class itself.
     */
    public Set<String> getOwnProperties(String classIri, PropertyHierarchyMode mode) {
        return getProperties(classIri, SubsumptionScope.OF_GIVEN, mode);
    }

    public Set<String> getIriPredicateNames(String klass,
                                            SubsumptionScope scope, PropertyHierarchyMode mode) {
        // A null class node is handled inside collectPredicates, which returns an empty set.
        // Unlike getLiteralPredicateIds, root property ids are not removed here.
        return getIriPredicateIds(dictionary.getId(klass, TripleRole.OBJECT),
                scope, mode).stream().map(id -> dictionary.getTerm(id, TripleRole.PREDICATE)
                .toString()).collect(Collectors.toSet());
    }

    public Set<Long> getIriPredicateIds(long classId, SubsumptionScope scope,
                                        PropertyHierarchyMode mode) {
        ClassNode classNode = graph.getNodesById().get(classId);
        Set<Long> predicates = getIriPredicates(classNode, scope);
        return propertyHierarchy.getRelatedPredicatesForAll(predicates, mode,
                InverseMode.NON_INVERSE);
    }

    public Set<Long> getIriPredicates(ClassNode klass,
                                      SubsumptionScope scope) {
        return collectPredicates(klass, scope, id -> iriValues.getOrDefault(id,
                Collections.emptySet()), ClassHierarchyMode.ONLY_GIVEN_NODE, InverseMode.NON_INVERSE);
    }

    /**
     * @return A set of all asserted data propertys ids in the ontology.
     */
    public Set<Long> getAssertedDataPropertyIds() {
        // Widened with equivalent and ancestor predicates, non-inverse, then stripped of the
        // root's ids.
        Set<Long> result = propertyHierarchy
                .getRelatedPredicatesForAll(assertedDataProperties,
                        PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS,
                        InverseMode.NON_INVERSE);
        result.removeAll(rootProperty.getIds());
        return result;
    }

    public Set<String> getAssertedDataPropertyNames() {
        return getAssertedDataPropertyIds()
                .stream()
                .map(id -> dictionary.getTerm(id, TripleRole.PREDICATE).toString())
                .collect(Collectors.toSet());
    }

    public Set<Long> getPredicatesOfKind(long classId, LiteralType type) {
        ClassNode classNode = graph.getNodesById().get(classId);
        // classNode is passed on without a null check, and collectPredicatesOfKind calls
        // getFirstId on it directly.
        Set<Long> predicates = collectPredicatesOfKind(classNode, type);
        return propertyHierarchy.getRelatedPredicatesForAll(predicates,
                PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS,
                InverseMode.NON_INVERSE);
    }

    /**
     * Reads only the entries of the class's first id, with no scope or subclass handling. IRI and
     * MIXED_IRI_AND_LITERAL take all of its IRI predicates. A literal predicate is taken when type
     * is MIXED_LITERAL, or when its predicateTypes entry equals type. Example: with type IRI, the
     * IRI predicates are added, and literal ones only if their recorded type is IRI.
     */
    public Set<Long> collectPredicatesOfKind(ClassNode classNode,
                                             LiteralType type) {
        Set<Long> values = new UnifiedSet<>();
        if (type.equals(LiteralType.IRI) || type.equals(LiteralType.MIXED_IRI_AND_LITERAL)) {
            values.addAll(iriValues.getOrDefault(classNode.getFirstId(),
                    Collections.emptySet()));
        }
        for (long prop : literalValues.getOrDefault(classNode.getFirstId(),
                Collections.emptySet())) {
            LiteralType propType = predicateTypes.get(prop);
            if (type.equals(LiteralType.MIXED_LITERAL) || propType.equals(type)) {
                values.add(prop);
            }
        }
        return values;
    }

    public Set<Long> getDomainProperties(PropertyNode property) {
        return domainProperties.getOrDefault(property.getId(),
                Collections.emptySet());
    }

    public Set<Long> getRangeProperties(PropertyNode property) {
        return rangeProperties.getOrDefault(property.getId(),
                Collections.emptySet());
    }

    public Set<Long> getInverseProperties(PropertyNode property) {
        return inverseProperties.getOrDefault(property.getId(),
                Collections.emptySet());
    }

    /**
     * The predicate is found through getNodeMap, but the inverse ids are resolved through
     * getAllNodeMap, and each inverse node contributes all of its label names.
     */
    public Set<String> getInverseValueNames(String predicate) {
        long id = dictionary.getId(predicate, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return Collections.emptySet();
        }
        return getInverseProperties(node)
                .stream()
                .map(i -> propertyHierarchy.getAllNodeMap().get(i))
                .flatMap(n -> n.getLabelNames().stream())
                .collect(Collectors.toSet());
    }

    public Set<Long> getAllInverseIds() {
        // Union of every inverse set, regardless of which property it belongs to.
        return inverseProperties.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    public Set<Long> getAllInverseDomainIds() {
        // Each inverse node contributes all of its ids, not just the id stored in
        // inverseProperties.
        return getAllInverseIds()
                .stream()
                .map(i -> propertyHierarchy.getAllNodeMap().get(i))
                .flatMap(n -> n.getIds().stream())
                .collect(Collectors.toSet());
    }

    public Set<String> getAllInverseRangeNames() {
        return getAllInverseIds()
                .stream()
                .map(i -> propertyHierarchy.getAllNodeMap().get(i))
                .flatMap(n -> n.getLabelNames().stream())
                .collect(Collectors.toSet());
    }

    /**
     * The range lookup below follows the same path: resolve the name, find the node, return an
     * empty set for an unknown node, then collect the label names of the referenced nodes.
     */
    public Set<String> getDomainValueNames(String predicate) {
        long id = dictionary.getId(predicate, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return Collections.emptySet();
        }
        return getDomainProperties(node)
                .stream()
                .map(i -> propertyHierarchy.getAllNodeMap().get(i))
                .flatMap(n -> n.getLabelNames().stream())
                .collect(Collectors.toSet());
    }

    public Set<String> getRangeValueNames(String predicate) {
        long id = dictionary.getId(predicate, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return Collections.emptySet();
        }
        return getRangeProperties(node)
                .stream()
                .map(i -> propertyHierarchy.getAllNodeMap().get(i))
                .flatMap(n -> n.getLabelNames().stream())
                .collect(Collectors.toSet());
    }

    /**
     * @return The names of all predicates of the given kind, together with
     * their equivalent and ancestor predicates.
     */
    public Set<String> getNodeNamesOfKind(LiteralType type) {
        // Ids are turned into strings with getObjectString, not with getTerm in the PREDICATE
        // role.
        Set<Long> values = getNodeIdsOfKind(type);
        Set<String> set = new UnifiedSet<>();
        for (long id : values) {
            set.add(dictionary.getObjectString(id).toString());
        }
        return set;
    }

    public Set<Long> getNodeIdsOfKind(LiteralType type) {
        Set<Long> values = collectNodeIdsOfKind(type);
        return propertyHierarchy.getRelatedPredicatesForAll(values,
                PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS,
                InverseMode.NON_INVERSE);
    }

    /**
     * Takes only exact matches of the stored kind, so asking for MIXED_LITERAL does not also
     * return nodes recorded under another kind.
     */
    public Set<Long> collectNodeIdsOfKind(LiteralType type) {
        UnifiedSet<Long> values = new UnifiedSet<>();
        nodeKinds.forEach((id, t) -> {
            if (t.equals(type)) {
                values.add(id);
            }
        });
        return values;
    }

    /**
     * Membership is tested on the node's id, not on the looked-up predicate id. The data-property
     * and functional checks below work the same way.
     */
    public boolean isAssertedPropertyName(String propertyIri) {
        long id = dictionary.getId(propertyIri, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return false;
        }
        return isAssertedProperty(node);
    }

    public boolean isAssertedDataPropertyName(String dataPropertyIri) {
        long id = dictionary.getId(dataPropertyIri, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return false;
        }
        return isAssertedDataProperty(node);
    }

    public boolean isFunctionalPropertyName(String propertyIri) {
        long id = dictionary.getId(propertyIri, TripleRole.PREDICATE);
        PropertyNode node = propertyHierarchy.getNodeMap().get(id);
        if (node == null) {
            return false;
        }
        return isFunctionalProperty(node);
    }

    public boolean isAssertedProperty(PropertyNode node) {
        return assertedProperties.contains(node.getId());
    }

    public boolean isAssertedDataProperty(PropertyNode node) {
        return assertedDataProperties.contains(node.getId());
    }

    public boolean isFunctionalProperty(PropertyNode node) {
        return functionalProperties.contains(node.getId());
    }

    public Map<Long, Set<Long>> getIriValues() {
        return iriValues;
    }

    public Map<Long, Set<Long>> getInverseIndex() {
        return inverseIndex;
    }

    public Set<Long> getSpecialProperties() {
        return specialProperties;
    }

    /**
     * Maps the predicate id to its node first, so specialProperties is checked by node id.
     */
    public boolean isSpecialPredicate(long predicateId) {
        PropertyNode n = propertyHierarchy.getNodeMap().get(predicateId);
        long id = n.getId();
        return isSpecialId(id);
    }

    public boolean isSpecialId(long id) {
        return specialProperties.contains(id);
    }

    public Map<Long, LiteralType> getPredicateTypes() {
        return predicateTypes;
    }

    public Collection<String> getInversePredicateNames(String predicate,
                                                       PropertyHierarchyMode mode) {

        // The string is resolved in the OBJECT role and handed to getInversePredicateIds as a
        // class id.
        return getInversePredicateIds(
                dictionary.getId(predicate, TripleRole.OBJECT), mode)
                .stream()
                .map(id -> dictionary.getTerm(id, TripleRole.PREDICATE).toString())
                .collect(Collectors.toSet());
    }

    public long getMinCardinalityByName(String propertyIri) {
        // Looks the property up by name in the hierarchy, not through the dictionary; the node it
        // finds is passed straight to getMinCardinality.
        return getMinCardinality(propertyHierarchy.getNodesByName().get(propertyIri));
    }

    public long getMaxCardinalityByName(String propertyIri) {
        return getMaxCardinality(propertyHierarchy.getNodesByName().get(propertyIri));
    }

    public long getMinCardinality(PropertyNode property) {
        return minCardinalities.getOrDefault(property.getId(), 0L);
    }

    public long getMaxCardinality(PropertyNode property) {
        return maxCardinalities.getOrDefault(property.getId(), 0L);
    }

    public long getVersion() {
        return version;
    }

    public void save(Path file) {
        // Only non-transient fields are written, including the derived sets allIriValues and
        // allLiteralValues.
        KryoFileIO.writeOne(KryoConfig.createKryo(), file, this);
    }

    public static PropertyIndex load(Path idxsFile,
                                     CompactDictionary dictionary,
                                     AbstractHierarchy hierarchy,
                                     ClassHierarchy propertyHierarchy,
                                     RepresentativeIndex classHierarchy) {
        // The read object has null transient fields until the assignments below. They must all be
        // set before it is returned, because almost every query goes through them.
        PropertyIndex propIndex = (PropertyIndex) KryoFileIO.readOne(KryoConfig.createKryo(), idxsFile);
        propIndex.dictionary = dictionary;
        propIndex.graph = hierarchy;
        propIndex.classHierarchy = classHierarchy;
        propIndex.propertyHierarchy = propertyHierarchy;
        // Chooses the first root as the constructor does, so a saved and reloaded index removes
        // the same root ids as long as the hierarchy's root order is the same.
        propIndex.rootProperty = propertyHierarchy.getRootNodes().iterator().next();
        return propIndex;
    }

}
