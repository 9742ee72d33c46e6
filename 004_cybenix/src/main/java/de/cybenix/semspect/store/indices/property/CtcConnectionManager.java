package de.cybenix.semspect.store.indices.property;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.exception.HierarchyLoadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.Unmetered;

/**
 * Serializable pair of adjacency maps, keyed by the int-cast first id of a node. Context and
 * nodesById are transient and must be restored through load or setContext before any id-based
 * lookup.
 */
public class CtcConnectionManager implements Serializable {

    public static final String CTC_MANAGER_NAME = "ctcConnectionManager";
    /**
     * Deserialization admits only these packages and rejects every other class. A map or set type
     * from elsewhere makes load fail with HierarchyLoadException.
     */
    private static final ObjectInputFilter LOAD_FILTER = ObjectInputFilter.Config.createFilter(
            "de.cybenix.semspect.store.indices.property.*;java.lang.*;java.util.*;"
                    + "it.unimi.dsi.fastutil.**;org.eclipse.collections.**;!*");
    // Map of subject ids to bitmaps of object ids
    private Map<Integer, Set<Integer>> forwardAdjacency;
    // Map of object ids to bitmaps of subject ids
    private Map<Integer, Set<Integer>> backwardAdjacency;
    @Unmetered
    transient RdfClassHierarchy context;
    private transient Map<Long, ClassNode> nodesById;

    protected CtcConnectionManager() {
    }

    protected CtcConnectionManager(RdfClassHierarchy context, Map<Integer, Set<Integer>> forwardSetMap, Map<Integer, Set<Integer>> backwardSetMap) {
        this.context = context;
        // The given maps are stored without copying, so later changes by the caller show through.
        this.forwardAdjacency = forwardSetMap;
        this.backwardAdjacency = backwardSetMap;
        setContext(context);
    }

    public static CtcConnectionManager load(InputStream stream, RdfClassHierarchy context) {
        try {
            var ois = new ObjectInputStream(stream);
            ois.setObjectInputFilter(LOAD_FILTER);
            var loaded = (CtcConnectionManager) ois.readObject();
            // Transient fields are null after readObject and are restored here from the supplied
            // context.
            loaded.context = context;
            loaded.nodesById = context.getNodesById();
            return loaded;
        } catch (IOException | ClassNotFoundException e) {
            throw new HierarchyLoadException("CtCConnectionManager object could not be loaded.", e);
        }
    }

    public void setContext(RdfClassHierarchy context) {
        this.context = context;
        nodesById = context.getNodesById();
    }

    /**
     * @return The set of successor ids of the given node id.
     */
    public Set<Integer> getForwardIds(long nodeId) {
        // The node id must be present in nodesById; otherwise getFirstId is called on null.
        return resolveNodeIds(getForwardAdjacency(nodesById.get(nodeId)));
    }

    /**
     * @return The set of predecessor ids of the given node id.
     */
    public Set<Integer> getBackwardIds(long nodeId) {
        return resolveNodeIds(getBackwardAdjacency(nodesById.get(nodeId)));
    }

    public Set<Integer> getForwardAdjacency(ClassNode node) {
        // A missing key yields an empty set, never null. The long id is narrowed to int, so ids
        // beyond Integer.MAX_VALUE wrap; for example 2^31 becomes -2^31.
        return forwardAdjacency.getOrDefault((int) node.getFirstId(), Collections.emptySet());
    }

    public Set<Integer> getBackwardAdjacency(ClassNode node) {
        return backwardAdjacency.getOrDefault((int) node.getFirstId(), Collections.emptySet());
    }

    /**
     * Resolves the given set of pseudo *node* indices (i.e., some pseudo indices might represent multiple actual ids)
     * and returns a new set containing the real ids.
     */
    public Set<Integer> resolveNodeIds(Set<Integer> pseudoNodeIndices) {
        // Each index is looked up as an alias, and one alias may stand for several ids. For
        // example, alias 7 for a node with ids 12 and 15 contributes both. Duplicates collapse in
        // the new set.
        return pseudoNodeIndices.stream()
                .map(id -> context.getNodesByAlias().get((long) id))
                .flatMap(n -> n.getIds().stream())
                .map(Long::intValue)
                .collect(Collectors.toCollection(UnifiedSet::new));
    }

    /**
     * @return Whether there exists a successor connection between the two nodes.
     */
    public boolean hasForwardEdge(ClassNode subject, ClassNode object) {
        return forwardAdjacency.getOrDefault((int) subject.getFirstId(), Collections.emptySet()).contains((int) object.getFirstId());
    }

    /**
     * @return Whether there exists a successor connection between the two nodes (using the first id of each given node id).
     */
    public boolean hasForwardEdgeById(long subjectId, long objectId) {
        // Only the first id of each node is compared, so any other ids of the same node never
        // match directly.
        var subject = nodesById.get(subjectId);
        var object = nodesById.get(objectId);
        return forwardAdjacency.getOrDefault((int) subject.getFirstId(), Collections.emptySet()).contains((int) object.getFirstId());
    }

    /**
     * @return Whether there exists a predecessor connection between the two nodes.
     */
    public boolean hasBackwardEdge(ClassNode subject, ClassNode object) {
        return backwardAdjacency.getOrDefault((int) subject.getFirstId(), Collections.emptySet()).contains((int) object.getFirstId());
    }

    /**
     * @return Whether there exists a predecessor connection between the two nodes (using the first id of each given node id).
     */
    public boolean hasBackwardEdgeById(long subjectId, long objectId) {
        var subject = nodesById.get(subjectId);
        var object = nodesById.get(objectId);
        return backwardAdjacency.getOrDefault((int) subject.getFirstId(), Collections.emptySet()).contains((int) object.getFirstId());
    }

    /**
     * @return The raw map of subject ids to sets of successor node ids.
     */
    public Map<Integer, Set<Integer>> getForwardMap() {
        return forwardAdjacency;
    }

    /**
     * @return The raw map of object ids to sets of predecessor node ids.
     */
    public Map<Integer, Set<Integer>> getBackwardMap() {
        return backwardAdjacency;
    }

    public RdfClassHierarchy getContext() {
        return context;
    }
}
