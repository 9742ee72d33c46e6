package de.cybenix.index2;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.HierarchyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * An index of sets of class nodes from a class hierarchy. 
 * Each such set is stored with an assigned ID, and
 * for each node in the hierarchy, the IDs of the sets are stored
 * that contain that node or one of its ancestors.
 */
public class NodeSetIndex implements Serializable {

    /** Counter for generating IDs assigned to the different class node sets. */
    private final AtomicLong idCounter = new AtomicLong(1);

    /**
     * Distinct reduced sets of main node IDs mapped to their IDs. Transient, so it is rebuilt
     * from setIdsByElement after deserialization.
     */
    private transient BiMap<Set<Long>, Long> setIds;

    /** The IDs of the sets containing each node or one of its ancestors, by node ID. */
    private final Map<Long, Set<Long>> setIdsByRepresentative;
    
    /** The IDs of the sets containing each node itself, by node ID. */
    private final Map<Long, Set<Long>> setIdsByElement;

    /** The class nodes of the hierarchy by ID. */
    private transient Map<Long, ClassNode> classNodes;
    
    /**
     * Keyed by the IDs that idOf looks up after mapping elements to main node IDs.
     */
    private transient Map<Long, ClassNode> resourceNodes;

    public NodeSetIndex(RdfClassHierarchy hierarchy) {
        this.classNodes = hierarchy.getNodesById();
        this.resourceNodes = hierarchy.getNodesByAlias();
        this.setIds = HashBiMap.create();
        this.setIdsByRepresentative = new HashMap<>();
        this.setIdsByElement = new HashMap<>();
    }

    /**
     * Returns the ID of the set, assigning the next counter value when the set is new. The
     * argument is changed: redundant descendants are removed from it. Elements are mapped to main
     * node IDs, so inputs naming equivalent classes get the same ID. Unknown IDs are dropped, and
     * an all-unknown input gets an ID for the empty set.
     */
    public long idOf(Set<Long> elements) {
        // reduce to minimal set
        removeRedundant(elements);
        // resolve to class nodes, then get a list of only the main class
        // IDs of those nodes.
        Set<Long> reps = elements.stream()
                .map(classNodes::get)
                .filter(Objects::nonNull)
                .map(ClassNode::getId)
                .collect(Collectors.toCollection(UnifiedSet::new));

        // The counter starts at 1, so no assigned ID equals the -1 sentinel.
        long id = setIds.getOrDefault(reps, -1L);
        if (id != -1) return id;

        // generate ID for the new set
        long setId = setIds.computeIfAbsent(reps, ignore -> idCounter.getAndIncrement());

        // for all nodes in the set.
        for (long elementId : reps) {
            // Only the set's own nodes are listed here; descendants are not.
            setIdsByElement.computeIfAbsent(elementId, ignore -> new UnifiedSet<>()).add(setId);
        }

        Set<ClassNode> representatives = new UnifiedSet<>();
        for (long classId : reps) {
            // add node to reachable classes.
            ClassNode thisClass = resourceNodes.get(classId);
            representatives.add(thisClass);
            // add descendants of nodes in the set
            representatives.addAll(thisClass.getDescendants());
        }
        // A node and all its descendants get the set ID, so a subclass finds the sets that name
        // any of its ancestors.
        for (ClassNode representative : representatives) {
            setIdsByRepresentative.computeIfAbsent(representative.getId(), ignore -> new UnifiedSet<>()).add(setId);
        }
        return setId;
    }

    /**
     * Resolves the ID to its main node first. Returns null for unknown IDs and for nodes in no
     * set.
     */
    public Set<Long> setsOfNode(long representativeId) {
        ClassNode node = classNodes.get(representativeId);
        if (node == null) return null;
        return setIdsByRepresentative.getOrDefault(node.getId(), null);
    }
    
    public Set<Long> setsOfRepresentative(ClassNode representative) {
        return setIdsByRepresentative.getOrDefault(representative.getId(), null);
    }

    public Set<Long> elementSetsOfNode(long representativeId) {
        ClassNode node = classNodes.get(representativeId);
        if (node == null) return null;
        return setIdsByElement.getOrDefault(node.getId(), null);
    }
    
    public Set<Long> elementSetsOfRepresentative(ClassNode representative) {
        return setIdsByElement.getOrDefault(representative.getId(), null);
    }

    /**
     * Keeps only the most general elements. For example, {A, B} with B below A becomes {A}.
     * Removals are collected into a list first so the set is not changed while it is streamed.
     */
    private void removeRedundant(Set<Long> reachableClasses) {
        // remove every class that is a descendant of a child of another class in the set
        reachableClasses.stream()
                .map(classNodes::get)
                .filter(Objects::nonNull)
                .flatMap(HierarchyNode::streamDescendantsOfChildren)
                .flatMap(n -> n.getIds().stream())
                .collect(Collectors.toList())
                .forEach(reachableClasses::remove);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Map<Long, Set<Long>> sets = new HashMap<>();
        setIdsByElement.forEach((element, ids) -> ids.forEach(
                id -> sets.computeIfAbsent(id, ignore -> new UnifiedSet<>()).add(element)));
        // an assigned ID listed under no element belongs to the empty set
        for (long id = 1; id < idCounter.get(); id++) sets.putIfAbsent(id, new UnifiedSet<>());
        setIds = HashBiMap.create();
        sets.forEach((id, set) -> setIds.put(set, id));
    }

    protected void setClassNodes(Map<Long, ClassNode> classNodes) {
        this.classNodes = classNodes;
    }

    public Map<Long, ClassNode> getResourceNodes() {
        return resourceNodes;
    }

    public void setResourceNodes(Map<Long, ClassNode> resourceNodes) {
        this.resourceNodes = resourceNodes;
    }

    public BiMap<Set<Long>, Long> getSetIds() {
        return setIds;
    }

    /**
     * The counter starts at 1, so this equals the number of IDs handed out.
     */
    public long getSetCount() {
        return idCounter.get() - 1;
    }
}
