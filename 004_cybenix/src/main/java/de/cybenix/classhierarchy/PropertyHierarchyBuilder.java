/*
 * Builds the property hierarchy from the store's schema index and returns it as a ClassHierarchy.
 * init gathers sub-property edges (schema edges plus extra axioms, minus pairs that isIgnored
 * rejects) and the inverse-of map. generate then runs a fixed sequence: build nodes and parent
 * links, reduce the graph, attach domain and range ids, merge nodes tied by inverse-of and by
 * cycles, assign directions, mark property characteristics, renumber, collect labels and freeze.
 * nodesById is stored under every id a node carries, so a merge rewrites all of those ids to the
 * merged node.
 */
package de.cybenix.classhierarchy;

import de.cybenix.build.ClosureIndex;
import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.a.k.log.Priority;
import de.cybenix.rdf.ColumnType;
import de.cybenix.rdf.PropertyDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class PropertyHierarchyBuilder extends GraphReducer<PropertyNode> {

    private final CompactDictionary dictionary;
    private Set<PropertyNode> rootNodes = new UnifiedSet<>();
    /**
     * A node's global id, its local id and every id it absorbed through merging all lead to the
     * same node, so values() repeats nodes.
     */
    private Map<Long, PropertyNode> nodesById;
    private Map<Long, Set<Long>> inverseOf;
    /**
     * Null until assignNodeRoles fills it, then replaced again in computeDepth; this is why
     * removeNode checks it for null.
     */
    private Set<PropertyNode> allNodes;
    private int hierarchyDepth;
    private final ClosureIndex input;
    private List<IdTriple> extraAxioms = Collections.emptyList();
    private boolean disableDomainRangeEntailment = false;
    /**
     * Called with a property and one of its super-property ids; returning true drops that edge.
     * The default keeps every edge.
     */
    private BiFunction<Long, Long, Boolean> isIgnored = (x, y) -> false;
    private boolean disableSymmetricPropertyAndInverseOfEntailment = false;
    /**
     * Property id to the ids of its direct super-properties; buildEdges turns these into parent
     * links.
     */
    private Map<Long, Set<Long>> explicitEdges;

    public PropertyHierarchyBuilder(TripleStore store) {
        this.input = store.getSchemaIndex();
        this.dictionary = store.getDictionary2();
        init();
    }

    public PropertyHierarchyBuilder(TripleStore store, List<IdTriple> extraAxioms,
                                    BiFunction<Long, Long, Boolean> isIgnored, boolean disableDomainRangeEntailment,
                                    boolean disableSymmetricPropertyAndInverseOfEntailment) {
        this.input = store.getSchemaIndex();
        this.dictionary = store.getDictionary2();
        this.extraAxioms = extraAxioms;
        this.isIgnored = isIgnored;
        this.disableDomainRangeEntailment = disableDomainRangeEntailment;
        this.disableSymmetricPropertyAndInverseOfEntailment = disableSymmetricPropertyAndInverseOfEntailment;
        init();
    }

    private void init() {
        this.explicitEdges = new HashMap<>(input.getSubProperties().size());
        this.input.getSubProperties().forEach((s, objects) -> {
            // Copied into a fresh set so the removeIf below never changes the schema index's own
            // sets.
            Set<Long> v = new UnifiedSet<>(objects);
            explicitEdges.put(s, v);
        });
        extraAxioms.forEach(o -> {
            explicitEdges.computeIfAbsent(o.getSubject(), x -> new UnifiedSet<>()).add(o.getObject());
        });
        // Runs after the extra axioms are added, so ignored pairs are dropped from both sources.
        explicitEdges.forEach((s, o) -> {
            o.removeIf(x -> isIgnored.apply(s, x));
        });
        // An empty map makes mergeStronglyConnected and assignInverses do nothing.
        if (disableSymmetricPropertyAndInverseOfEntailment) {
            this.inverseOf = Collections.emptyMap();
        } else {
            this.inverseOf = input.getInverseOf();
        }
    }

    public ClassHierarchy generate() {
        LogContext.current().info("Generating Property Hierarchy...");
        // Must run first, because it creates nodesById, which every later step reads.
        buildEdges();
        reduce(nodesById);
        updateRoots(nodesById.values());
        transitiveReduction(nodesById);
        // Rebuilds every super link from the sub links left after reduction.
        clearParents();
        copyAnnotations();
        // Debug-only dump of the tree as it stands before any inverse-of links are taken into
        // account.
        if (LogContext.current().isEnabled(Priority.DEBUG)) {
            LogContext.current().info("=====================================================");
            LogContext.current().info("Property hierarchy without considering 'inverseOf' relations has been generated: ");
            StringBuilder sb = new StringBuilder();
            for (PropertyNode rootNode : rootNodes) {
                sb.append(rootNode.toTree(dictionary));
            }
            LogContext.current().info("\r\n" + sb.toString());
            LogContext.current().info("=====================================================");
        }
        collapseEquivalents();
        markSchemes();
        // The merges in collapseEquivalents change the graph, so super links and roots are rebuilt
        // here. computeDepth then renumbers nodes and sets the allNodes that collectNodeIds walks.
        clearParents();
        updateRoots(nodesById.values());
        computeDepth();
        collectNodeIds();
        // copyAnnotations still gathered the domain and range ids; they are only emptied here,
        // before freezing.
        if (disableDomainRangeEntailment) {
            nodesById.values().forEach(n -> {
                n.getIncomingIds().clear();
                n.getOutgoingIds().clear();
            });
        }
        // Freezing comes last, after every edit to the nodes.
        finishNodes();
        LogContext.current().info("Property hierarchy successfully generated.");
        return new ClassHierarchy(rootNodes, nodesById, hierarchyDepth);
    }

    /**
     * Runs the cycle search over all nodes, then merges each non-empty side of every cycle as its
     * own group: an even cycle yields two groups, an odd one a single group. Afterwards the root
     * set is cleared and rebuilt from nodesById.
     */
    private void breakCycles() {
        CycleDetector2 detector = new CycleDetector2(nodesById.values());
        List<Cycle> cycles = detector.findCycles();
        if (LogContext.current().isEnabled(Priority.DEBUG) && !cycles.isEmpty()) {
            LogContext.current().info("=====================================================");
            LogContext.current().info("Property hierarchy cycles: ");
            for (Cycle c : cycles) {
                LogContext.current().info(c.describe(dictionary));
            }
            LogContext.current().info("=====================================================");
        }
        Collection<List<PropertyNode>> mainLoops = cycles.stream().map(Cycle::getNonInverseNodes).filter(x -> !x.isEmpty()).collect(Collectors.toList());
        mainLoops.addAll(cycles.stream().map(Cycle::getInverseNodes).filter(x -> !x.isEmpty()).collect(Collectors.toList()));
        mergeCycles(mainLoops, nodesById);
        rootNodes = new UnifiedSet<>();
        updateRoots(nodesById.values());
    }


    /**
     * Only the given candidates are added or removed; nodes outside the collection keep whatever
     * root status they had.
     */
    private void updateRoots(Collection<PropertyNode> candidates) {
        for (PropertyNode n : candidates) {
            if (n.getSuperNodes().isEmpty()) {
                rootNodes.add(n);
            } else {
                rootNodes.remove(n);
            }
        }
    }

    /**
     * breakCycles must follow assignInverses, because the cycle search walks the inverse links
     * set there. Roles are assigned only after all merges.
     */
    private void collapseEquivalents() {
        mergeStronglyConnected();
        assignInverses();
        breakCycles();
        assignNodeRoles();
    }

    private void markSchemes() {
        // With symmetric and inverseOf entailment disabled, nodes are neither marked self-inverse
        // nor flagged as merged, but scheme marking still runs.
        if (!disableSymmetricPropertyAndInverseOfEntailment) {
            input.getSymmetricProperties().forEach((child) -> {
                nodeFor(child).markSelfInverse();
            });
            input.getAsymmetricProperties().forEach((c) -> {
                nodeFor(c).markMergedFlag();
            });
        }
        input.getFunctionalProperties().forEach((c) -> {
            nodeFor(c).markUsedAsNonInverse();
        });
        input.getInverseFunctionalProperties().forEach((c) -> {
            nodeFor(c).markUsedAsInverse();
        });
        input.getTransitiveProperties().forEach((c) -> {
            nodeFor(c).mark();
        });
        input.getReflexiveProperties().forEach((c) -> {
            nodeFor(c).tag();
        });
        input.getIrreflexiveProperties().forEach((c) -> {
            nodeFor(c).flag();
        });
    }

    /**
     * For each property with inverses, groups it with the inverses of its inverses and merges that
     * group into one node. With p→{q}, r→{q}, q→{p,r}, p's group is {p,r}, so two properties both
     * inverse to q become one node. With only p↔q the group is {p} and nothing merges. A
     * property's own inverses join the group only when one of them is already in it.
     */
    private void mergeStronglyConnected() {
        List<Set<Long>> mutualChildNodes = new ArrayList<>();
        for (Long child : inverseOf.keySet()) {
            Set<Long> newSet = new UnifiedSet<>();
            newSet.add(child);
            boolean changed = true;
            while (changed) {
                // child never changes inside the loop, so a second pass adds nothing that changes
                // the result and the loop ends after at most two passes.
                Set<Long> inverses = inverseOf.get(child);
                if (!Collections.disjoint(newSet, inverses)) {
                    newSet.addAll(inverses);
                }
                // Inverse ids that are not keys of inverseOf give null and are skipped.
                changed = newSet.addAll(inverses.stream().map(inverseOf::get).filter(Objects::nonNull)
                        .flatMap(Collection::stream).filter(Objects::nonNull).collect(Collectors.toSet()));
            }
            mutualChildNodes.add(newSet);
        }
        for (Set<Long> mutualSet : mutualChildNodes) {
            mergeAll(mutualSet.stream().map(this::nodeFor).collect(Collectors.toList()));
        }
    }

    /**
     * For each property, gathers the existing nodes of all its inverse ids into one inverse node;
     * the property's current inverse, or else the first node found, absorbs the rest. When none
     * has a node yet, a new node holding all those ids is created, labelled by their object
     * strings and registered under each id. The property's node is then linked to it through
     * mergeInverse.
     */
    private void assignInverses() {
        for (Long propertyId : inverseOf.keySet()) {
            PropertyNode n1 = nodeFor(propertyId);
            PropertyNode s1 = n1.getInverse().orElse(null);
            Set<Long> inverseIds = inverseOf.get(propertyId);
            for (Long key : inverseIds) {
                // Plain lookup rather than nodeFor, so inverse ids without a node are not created
                // here.
                PropertyNode s2 = this.nodesById.get(key);
                if (s1 == null) {
                    s1 = s2;
                } else if (s2 != null) {
                    mergeNodes(s1, s2);
                }
            }
            if (s1 == null) {
                s1 = new PropertyNode(inverseIds, inverseIds.stream().collect(Collectors.toMap(k -> dictionary.getObjectString(k).toString(), Function.identity())));
                for (Long key : inverseIds) {
                    nodesById.put(key, s1);
                }
            }
            n1.mergeInverse(s1);
        }
    }

    /**
     * Sets a direction for each node reachable from the roots whose type is still UNKNOWN. A node
     * with no distinct inverse, or with isInverseSet, becomes NON_INVERSE. Otherwise node and
     * inverse are sized by counting streamAncestorsAndSelf plus streamDescendantsOfChildren; the
     * larger one, or the node itself on a tie, becomes NON_INVERSE and the other INVERSE. Sizes 4
     * and 3 make the node NON_INVERSE. The inverse is typed too, so the loop skips it when it gets
     * there.
     */
    private void assignNodeRoles() {
        this.allNodes = new UnifiedSet<>();
        rootNodes.forEach((node) -> node.streamAncestorsAndSelf().forEach(allNodes::add));
        LogContext.current().info("Setting property node roles...");
        for (PropertyNode n : allNodes) {
            if (n.getType().equals(PropertyDirection.UNKNOWN)) {
                if (n.getInverse().isEmpty() || n.getInverse().get().equals(n) || n.isInverseSet()) {
                    n.setType(PropertyDirection.NON_INVERSE);
                    // A node whose inverse is itself, or that has isInverseSet, is also marked
                    // self-inverse.
                    if (n.getInverse().isPresent()) {
                        n.markSelfInverse();
                    }
                } else {
                    PropertyNode inverse = n.getInverse().get();
                    long size1 = Stream.concat(n.streamAncestorsAndSelf(), n.streamDescendantsOfChildren()).mapToInt(x -> 1).sum();
                    long size2 = Stream.concat(inverse.streamAncestorsAndSelf(), inverse.streamDescendantsOfChildren()).mapToInt(x -> 1).sum();

                    if (size1 >= size2) {
                        n.setType(PropertyDirection.NON_INVERSE);
                        inverse.setType(PropertyDirection.INVERSE);
                    } else {
                        n.setType(PropertyDirection.INVERSE);
                        inverse.setType(PropertyDirection.NON_INVERSE);
                    }
                }
            }
        }
    }

    /**
     * Cuts the node out of every sub and super set, out of the roots and out of allNodes. Its
     * nodesById entries are left for mergeNodes to overwrite.
     */
    private void removeNode(PropertyNode remove) {
        for (PropertyNode n : nodesById.values()) {
            n.getSuperNodes().remove(remove);
            n.getSubNodes().remove(remove);
        }
        rootNodes.remove(remove);
        if (this.allNodes != null) {
            this.allNodes.remove(remove);
        }
    }

    /**
     * Folds the group left to right into one node. The collection must not be empty, or the first
     * next() throws NoSuchElementException.
     */
    private void mergeAll(Collection<PropertyNode> equivalents) {
        Iterator<PropertyNode> iter = equivalents.iterator();
        PropertyNode first = iter.next();
        while (iter.hasNext()) {
            first = mergeNodes(first, iter.next());
        }
    }

    /**
     * Merges n2 into n1 through PropertyNode.merge and detaches n2 from the graph. It then points
     * every id of the result at the merged node, so lookups by any former id find it. Passing the
     * same node twice does nothing.
     */
    private PropertyNode mergeNodes(PropertyNode n1, PropertyNode n2) {
        if (n1 == n2) {
            return n1;
        }
        PropertyNode merged = n1.merge(n2);
        removeNode(n2);
        for (Long key : merged.getIds()) {
            this.nodesById.put(key, merged);
        }
        return merged;
    }

    /**
     * For every node, maps each id's predicate term string to the id, keeping the smaller id when
     * two ids share a string (ids 12 and 5 both reading "p" give "p"→5), and adds these labels.
     * Each label not starting with "_" is then looked up as predicate, then subject, then object,
     * stopping at the first result other than -1. The found id, or the object lookup's result,
     * goes into the alias ids.
     */
    private void collectNodeIds() {
        for (PropertyNode n : allNodes) {
            Map<String, Long> allLabelMap = n.getIds().stream().collect(Collectors.toMap(x -> dictionary.getTerm(x, TripleRole.PREDICATE).toString(), Function.identity(), (x, y) -> {
                if (x < y) {
                    return x;
                }
                return y;
            }));
            n.addLabels(allLabelMap);
            for (String label : allLabelMap.keySet()) {
                if (label.startsWith("_")) {
                    continue;
                }
                long mainId = dictionary.findId(label, TripleRole.PREDICATE);
                if (mainId == -1) {
                    mainId = dictionary.findId(label, TripleRole.SUBJECT);
                    if (mainId == -1) {
                        mainId = dictionary.findId(label, TripleRole.OBJECT);
                    }
                }
                n.getAliasIds().add(mainId);
            }
        }
    }

    private void finishNodes() {
        for (PropertyNode n : nodesById.values()) {
            n.freeze();
        }
    }

    /**
     * Each node first gets its direct ids from the domain and range maps. It then pushes its
     * sets up to every ancestor, so an ancestor ends with the union over its descendants. Every
     * key of those maps must already have a node, or the lookup returns null.
     */
    private void copyAnnotations() {
        Map<Long, Set<Long>> domains = this.input.getDomains();
        Map<Long, Set<Long>> ranges = this.input.getRanges();
        domains.forEach((propertyId, domainIds) -> {
            PropertyNode propertyNode = nodesById.get(propertyId);
            propertyNode.getIncomingIds().addAll(domainIds);
        });
        ranges.forEach((propertyId, rangeIds) -> {
            PropertyNode propertyNode = nodesById.get(propertyId);
            propertyNode.getOutgoingIds().addAll(rangeIds);
        });
        for (PropertyNode node : nodesById.values()) {
            Set<PropertyNode> superNodes = node.getAncestors();
            for (PropertyNode s : superNodes) {
                s.getIncomingIds().addAll(node.getIncomingIds());
                s.getOutgoingIds().addAll(node.getOutgoingIds());
            }
        }
    }

    /**
     * Collects the nodes reachable from the roots, empties their super sets and has each root
     * relink them through linkAncestors. Nodes not reachable from a root keep their super links.
     * The local allNodes shadows the field and leaves it untouched.
     */
    private void clearParents() {
        Set<PropertyNode> allNodes = new UnifiedSet<>();
        Set<PropertyNode> roots = this.rootNodes;
        roots.forEach((r) -> r.streamAncestorsAndSelf().forEach(allNodes::add));
        for (PropertyNode n : allNodes) {
            n.getSuperNodes().clear();
        }
        for (PropertyNode root : roots) {
            root.linkAncestors();
        }
    }

    /**
     * Roots are recomputed as every node that is no node's sub-node, regardless of the previous
     * rootNodes. Nodes reachable from them get new ids 1, 2, 3 and so on in the set's iteration
     * order, unrelated to their place in the tree; allNodes becomes that reachable set.
     */
    private void computeDepth() {
        Set<PropertyNode> descendants = new UnifiedSet<>();
        rootNodes = new UnifiedSet<>(nodesById.values());
        for (PropertyNode n : nodesById.values()) {
            rootNodes.removeAll(n.getSubNodes());
        }
        rootNodes.forEach((n) -> n.streamAncestorsAndSelf().forEach(descendants::add));
        AtomicLong id = new AtomicLong(1);
        descendants.forEach((n) -> n.setId(id.getAndIncrement()));
        this.hierarchyDepth = maxDepth(rootNodes);
        this.allNodes = new UnifiedSet<>();
        allNodes.addAll(descendants);
    }

    /**
     * Makes o a parent of s for each explicit edge s→o, unless the two are equivalent, in which
     * case their nodes merge. Every schema property id then gets a node, even without edges, and
     * roots are set. A mutual pair s→o, o→s merges on the first edge and finds a single node on
     * the second.
     */
    private void buildEdges() {
        LogContext.current().info("Generating property hierarchy...");
        this.nodesById = new HashMap<>();
        for (Map.Entry<Long, Set<Long>> e : explicitEdges.entrySet()) {
            long s = e.getKey();
            for (long o : e.getValue()) {
                if (areEquivalent(s, o)) {
                    mergeEquivalent(s, o);
                } else {
                    PropertyNode target = nodeFor(o);
                    PropertyNode child = nodeFor(s);
                    target.getSubNodes().add(child);
                    child.getSuperNodes().add(target);
                }
            }
        }
        for (Long leaf : input.getPropertyIds()) {
            nodeFor(leaf);
        }
        updateRoots(nodesById.values());
    }

    private void mergeEquivalent(long s, long o) {
        PropertyNode sNode = nodeFor(s);
        PropertyNode oNode = nodeFor(o);
        if (!sNode.equals(oNode)) {
            mergeNodes(sNode, oNode);
        }
    }

    /**
     * Returns the node for id, creating it if needed. An id's counterpart is its local id when it
     * lies in the predicate section, else its global id. A node found under the counterpart also
     * takes on id and its label. A new node is stored under id and, when the counterpart is
     * positive, under the counterpart too. If toLocalId(100) is 4, nodeFor(100) makes one node
     * with ids {100, 4}, and nodeFor(4) later returns it directly.
     */
    private PropertyNode nodeFor(long id) {
        PropertyNode n = nodesById.get(id);
        if (n == null) {
            long otherId;
            if (dictionary.getSectionRange(ColumnType.PREDICATE).contains(id)) {
                otherId = dictionary.toLocalId(id);
                n = nodesById.get(otherId);
            } else {
                otherId = dictionary.toGlobalId(id);
                n = nodesById.get(otherId);
            }
            if (n != null) { //In case we found a corresponding complementary ID
                n.getIds().add(id);
                n.getLabelNames().add(dictionary.getObjectString(id).toString());
                nodesById.put(id, n);
            }
        }
        if (n == null) {
            n = new PropertyNode(id, dictionary.getObjectString(id).toString());
            this.nodesById.put(id, n);
            long counterpartId;
            if (dictionary.getSectionRange(ColumnType.PREDICATE).contains(id)) {
                counterpartId = dictionary.toLocalId(id);
            } else {
                counterpartId = dictionary.toGlobalId(id);
            }
            if (counterpartId > 0) { //Check if counterpart exists
                n.getIds().add(counterpartId);
                nodesById.put(counterpartId, n);
            }
        }
        return n;
    }

    /**
     * Two ids count as equivalent when they have edges in both directions or the same object
     * string; in either case buildEdges merges them instead of linking them.
     */
    private boolean areEquivalent(long i1, long i2) {
        boolean containedInS = explicitEdges.getOrDefault(i1, Collections.emptySet()).contains(i2);
        boolean containedInO = explicitEdges.getOrDefault(i2, Collections.emptySet()).contains(i1);
        if (containedInS && containedInO) {
            return true;
        }
        String l1 = dictionary.getObjectString(i1).toString();
        String l2 = dictionary.getObjectString(i2).toString();
        return l1.equals(l2);
    }


}
