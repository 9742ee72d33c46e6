/*
 * Answers class lookups for resources from sequences filled by ResourceClassIndexBuilder. A
 * per-resource sequence gives each resource a representative, which is the id of the class set
 * assigned to it, and per-representative sequences list that set's class ids. Each lookup resolves
 * the representative first and then iterates the matching sequence. A representative of 0 means
 * the resource has none and yields an empty result. Two maps go the other way, from a class node
 * id to the set ids that hold it.
 */
package de.cybenix.index2;

import de.cybenix.core.data.sequence.IdSequence;
import de.cybenix.core.data.sequence.IdSetSequence;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ResourceClassIndex implements ResourceClassLookup, Serializable {
    public static final String INDEX_NAME = "classRepresentativeIndex";
    /**
     * Maps a resource id to its set id; 0 marks a resource that has no set.
     */
    private IdSequence representativeIndex;
    /**
     * The builder fills each entry with the set's class ids plus their equivalent ids, so the
     * group and classmate methods below yield those ids.
     */
    private IdSetSequence resourceIndex;
    private IdSetSequence directClassIndex;
    /**
     * Built from the set's classes expanded through streamDescendants, whereas directClassIndex
     * holds only the set's own class node ids.
     */
    private IdSetSequence inferredClassIndex;
    /**
     * Maps a class node id to the set ids that contain that node or a descendant of it;
     * setsByClass holds only the sets that list the node directly.
     */
    private Long2ObjectOpenHashMap<IntOpenHashSet> closureSetsByClass;
    private Long2ObjectOpenHashMap<IntOpenHashSet> setsByClass;

    protected ResourceClassIndex(
            IdSequence representativeIndex,
            IdSetSequence resourceIndex, IdSetSequence directClassIndex,
            IdSetSequence inferredClassIndex,
            Long2ObjectOpenHashMap<IntOpenHashSet> closureSetsByClass,
            Long2ObjectOpenHashMap<IntOpenHashSet> setsByClass) {
        this.representativeIndex = representativeIndex;
        this.resourceIndex = resourceIndex;
        this.directClassIndex = directClassIndex;
        this.closureSetsByClass = closureSetsByClass;
        this.setsByClass = setsByClass;
        this.inferredClassIndex = inferredClassIndex;
    }

    private ResourceClassIndex() {
    }

    public long getRepresentative(long resourceId) {
        return representativeIndex.get(resourceId);
    }

    public Iterator<Long> iterateGroup(long resourceId) {
        long id = representativeIndex.get(resourceId);
        if (id == 0L)
            return Collections.emptyIterator();
        return resourceIndex.iterate(id);
    }

    public Iterator<Long> iterateRepresentativeResources(long representativeId) {
        // Unlike iterateGroup, this method takes the id from the caller, so values outside 1 to
        // getMaxIndex are turned away before iterating.
        if (representativeId <= 0 || representativeId > resourceIndex.getMaxIndex())
            return Collections.emptyIterator();
        return resourceIndex.iterate(representativeId);
    }

    public boolean hasRepresentative(long resourceId) {
        return representativeIndex.get(resourceId) > 0L;
    }


    @Override
    public Set<Long> getClassmates(long resourceId) {
        // The iterator is copied into a new set, so later changes to the result do not touch the
        // index.
        UnifiedSet<Long> set = new UnifiedSet<>();
        iterateGroup(resourceId).forEachRemaining(set::add);
        return set;
    }


    @Override
    public Iterator<Long> iterateClassmates(long resourceId) {
        return iterateGroup(resourceId);
    }


    public Iterator<Long> iterateDirectClasses(long resourceId) {
        return iterateDirectClassesByRepresentative(representativeIndex.get(resourceId));
    }

    public Iterator<Long> iterateDirectClassesByRepresentative(long representativeId) {
        if (representativeId == 0L)
            return Collections.emptyIterator();
        return directClassIndex.iterate(representativeId);
    }

    public Iterator<Long> iterateInferredClassesByRepresentative(long representativeId) {
        if (representativeId == 0L)
            return Collections.emptyIterator();
        return inferredClassIndex.iterate(representativeId);
    }

    public Set<Integer> getClosureSetIds(long classId) {
        IntOpenHashSet set = closureSetsByClass.get(classId);
        if (set == null)
            return Collections.emptySet();
        // The stored set itself is returned, so changes made by the caller alter the index; a
        // class with no entry gets an immutable empty set.
        return set;
    }

    public Set<Integer> getSetIdsOfClass(long classId) {
        IntOpenHashSet set = setsByClass.get(classId);
        if (set == null)
            return Collections.emptySet();
        return set;
    }

    public long getCount() {
        return resourceIndex.getSize();
    }

    public long getMaxId() {
        return resourceIndex.getMaxIndex();
    }
}
