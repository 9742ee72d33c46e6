package de.cybenix.index2;

import de.cybenix.index.posting.PostingIndex;
import de.cybenix.index.posting.RangeValueMap;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Associates each resource in a knowledge base with a class IRI,
 * that represents those resources.
 */
public class RepresentativeIndex implements RepresentativeAccess, Serializable {

    /** Name of this index. */
    public static final String INDEX_NAME = "classRepresentativeIndex";

    /** The index returning the representative for each resource ID. */
    private RangeValueMap representativeStore;

    /**
     * Per representative ID: its class IDs, with every equivalent ID of each node included.
     */
    private PostingIndex classSetStore;

    /**
     * Per representative ID: the node IDs of its set only.
     */
    private PostingIndex memberStore;

    /**
     * Per representative ID: the node IDs of its set and of all their descendants.
     */
    private PostingIndex typeMemberStore;
    
    /**
     * Index that lists for each class node ID the IDs of all
     * representatives whose class set contains this node
     * or one of its ancestors.
     */
    private Long2ObjectOpenHashMap<IntOpenHashSet> classIdsByRepresentative;

    /** Index that lists for each class ID the IDs of all representatives whose class set contains it. */
    private Long2ObjectOpenHashMap<IntOpenHashSet> representativesByClass;

    protected RepresentativeIndex(RangeValueMap representativeStore,
                                  PostingIndex classSetStore,
                                  PostingIndex memberStore,
                                  PostingIndex typeMemberStore,
                                  Long2ObjectOpenHashMap<IntOpenHashSet> classIdsByRepresentative,
                                  Long2ObjectOpenHashMap<IntOpenHashSet> representativesByClass) {
        this.representativeStore = representativeStore;
        this.classSetStore = classSetStore;
        this.memberStore = memberStore;

        this.classIdsByRepresentative = classIdsByRepresentative;
        this.representativesByClass = representativesByClass;

        this.typeMemberStore = typeMemberStore;
    }

    private RepresentativeIndex() {}

    /**
     * 0 means the resource has no representative; set IDs start at 1.
     */
    public long getRepresentative(long resourceId) {
        return representativeStore.get(resourceId);
    }

    public Iterator<Long> getClassesOf(long resourceId) {
        long representative = representativeStore.get(resourceId);
        if (representative == 0) return Collections.emptyIterator();
        return classSetStore.getIterator(representative);
    }

    public Iterator<Long> getClassIterator(long representativeId) {
        // IDs outside 1 to the highest key give an empty iterator and are never looked up.
        if (representativeId <= 0 || representativeId > classSetStore.getMaxKey()) {
            return Collections.emptyIterator();
        }
        return classSetStore.getIterator(representativeId);
    }

    public boolean hasRepresentative(long resourceId) {
        return representativeStore.get(resourceId) > 0;
    }

    @Override
    public Set<Long> getClassSet(long resourceId) {
        // Returns a fresh copy, so callers may change it.
        Set<Long> classes = new UnifiedSet<>();
        this.getClassesOf(resourceId).forEachRemaining(classes::add);
        return classes;
    }

    @Override
    public Iterator<Long> iterateClasses(long resourceId) {
        return getClassesOf(resourceId);
    }

    public Iterator<Long> getMembersOfResource(long resourceId) {
        return getMembers(representativeStore.get(resourceId));
    }

    /**
     * Returns an iterator over the IDs of the class nodes in the set
     * of the given representative.
     * 
     * @param representative the representative whose nodes are returned
     * @return an iterator over the node IDs of the given representative
     */
    public Iterator<Long> getMembers(long representative) {
        if (representative == 0) return Collections.emptyIterator();
        return memberStore.getIterator(representative);
    }

    /**
     * Returns an iterator over the IDs of the class nodes in the set
     * of the given representative and of all their descendants.
     *
     * @param representative the representative whose nodes are returned
     * @return an iterator over the node IDs of the given representative
     */
    public Iterator<Long> getTypeMembers(long representative) {
        if (representative == 0) return Collections.emptyIterator();
        return typeMemberStore.getIterator(representative);
    }

    /**
     * Keyed by class node ID. Returns the stored set itself, so changing it changes the index.
     */
    public Set<Integer> getClassIdsOfRepresentative(long representative) {
        IntOpenHashSet classIds = classIdsByRepresentative.get(representative);
        if (classIds == null) return Collections.emptySet();
        return classIds;
    }

    public Set<Integer> getRepresentativesOfClass(long classId) {
        IntOpenHashSet representatives = representativesByClass.get(classId);
        if (representatives == null) return Collections.emptySet();
        return representatives;
    }

    public long getMaxClassId() {
        return classSetStore.rangeSize();
    }

    /**
     * Keys of classSetStore are set IDs, which run from 1 to the set count.
     */
    public long getClassCount() {
        return classSetStore.getMaxKey();
    }
}
