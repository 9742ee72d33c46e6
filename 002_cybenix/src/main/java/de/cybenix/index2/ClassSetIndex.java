/*
 * Gives each distinct combination of class nodes a numeric set id, and records for each class node
 * which set ids contain it directly and which contain it or one of its descendants. getOrCreateId
 * prunes the raw class ids it is given and maps them to node ids through the class map. On the
 * first sight of a combination it numbers it from a shared counter and fills both reverse maps,
 * which the lookup methods read afterwards. The class and node maps are transient, so after
 * deserialization setClasses and setNodes must be called before any lookup.
 */
package de.cybenix.index2;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.cybenix.closure.model.HierarchyNode;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.closure.model.ClassNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ClassSetIndex implements Serializable {
    private final AtomicLong nextId;
    private final transient BiMap<Set<Long>, Long> setToId;
    /**
     * Keyed by class node id. It holds the set ids whose members are that node or a descendant of
     * it, because each new set id is also filed under every ancestor of its members.
     */
    private final Map<Long, Set<Long>> closureIds;
    private final Map<Long, Set<Long>> directIds;
    private transient Map<Long, ClassNode> classes;
    private transient Map<Long, ClassNode> nodes;

    public ClassSetIndex(ResourceRegistry registry) {
        nextId = new AtomicLong(1);
        classes = registry.getClassMap();
        this.nodes = registry.getNodeMap();
        setToId = HashBiMap.create();
        closureIds = new HashMap<>();
        directIds = new HashMap<>();
    }

    public long getOrCreateId(Set<Long> classIds) {
        // The caller's set is changed: parent ids are removed from it before the key is built.
        removeRedundant(classIds);
        Set<Long> convertedIds = classIds
                .stream()
                .map(classes::get)
                .filter(Objects::nonNull)
                .map(ClassNode::getId)
                .collect(Collectors.toCollection(UnifiedSet::new));
        // An existing key is looked up first, so the counter only advances for new combinations
        // and the ids stay dense: n sets get ids 1 to n.
        long possibleId = setToId.getOrDefault(convertedIds, -1L);
        if (possibleId != -1L)
            return possibleId;
        long id = setToId.computeIfAbsent(convertedIds, k -> nextId.getAndIncrement());
        convertedIds.forEach(classId -> directIds
                .computeIfAbsent(classId, k -> new UnifiedSet<>())
                .add(id));
        UnifiedSet<ClassNode> directClasses = new UnifiedSet<>();
        // Every node id in the key must be present in nodes, because each node is dereferenced for
        // its ancestors. Example: a set {Dog} files its id under Dog and, through getAncestors,
        // under Mammal and Animal in closureIds.
        for (long classId : convertedIds) {
            ClassNode cls = nodes.get(classId);
            directClasses.add(cls);
            directClasses.addAll(cls.getAncestors());
        }
        directClasses.forEach(directClass -> closureIds
                .computeIfAbsent(directClass.getId(), k -> new UnifiedSet<>())
                .add(id));
        return id;
    }

    public Set<Long> getClosureIdsById(long classId) {
        ClassNode cls = classes.get(classId);
        if (cls == null)
            return null;
        return closureIds.getOrDefault(cls.getId(), null);
    }

    public Set<Long> getClosureIds(ClassNode cls) {
        return closureIds.getOrDefault(cls.getId(), null);
    }

    public Set<Long> getDirectIdsById(long classId) {
        ClassNode cls = classes.get(classId);
        if (cls == null)
            return null;
        return directIds.getOrDefault(cls.getId(), null);
    }

    public Set<Long> getDirectIds(ClassNode cls) {
        return directIds.getOrDefault(cls.getId(), null);
    }

    private void removeRedundant(Set<Long> ids) {
        // drop the ids of parent classes, which are implied by the more specific classes in the set
        ids.stream()
                .map(classes::get)
                .filter(Objects::nonNull)
                .flatMap(HierarchyNode::streamParents)
                .flatMap(parent -> parent.getEquivalentIds().stream())
                .collect(Collectors.toList())
                .forEach(ids::remove);
    }

    protected void setClasses(Map<Long, ClassNode> classes) {
        this.classes = classes;
    }
    public Map<Long, ClassNode> getNodes() {
        return nodes;
    }

    public void setNodes(Map<Long, ClassNode> nodes) {
        this.nodes = nodes;
    }

    public BiMap<Set<Long>, Long> getSetToId() {
        return setToId;
    }

    /**
     * nextId starts at 1 and advances once per new set, so after three sets it is 4 and this
     * returns 3.
     */
    public long getIdCount() {
        return nextId.get() -1;
    }
}
