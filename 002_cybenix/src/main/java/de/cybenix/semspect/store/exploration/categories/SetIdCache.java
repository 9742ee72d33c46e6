/*
 * Gives each distinct combination of category ids one numeric id and records, for every member,
 * the id of its current combination. This lets members that belong to the same categories share
 * one stored set. The two maps are inverses of each other; the mutators are synchronized, and
 * compact() drops combinations that no member refers to.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.core.arrays.CompactIntArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Interns sets of category ids and keeps, per member id, the id of the set of categories it belongs to.
 */
public class SetIdCache {

    private Map<Long, Set<Long>> setById;
    private Map<Set<Long>, Long> idBySet;

    private final AtomicLong nextId = new AtomicLong(1);

    private final int initialCapacity = 16;

    /**
     * Slot i - 1 holds the combination id of member i. A value of 0 means none, since combination
     * ids start at 1.
     */
    private CompactIntArray parentIndex;

    public SetIdCache() {
        init();
    }

    private void init() {
        setById = new HashMap<>();
        idBySet = new HashMap<>();
        parentIndex = new CompactIntArray(initialCapacity);
    }

    /**
     * Example: member 4 is in {2} and joins category 9, so it moves to the id of {2, 9}, which is
     * created if it is new.
     */
    public synchronized void addCategory(Category category) {
        for(Long i : category) {
            if(parentIndex.length() < i) {
                ensureCapacity(i);
            }
            Set<Long> oldSet = getSetAt(i);
            Set<Long> newSet = new UnifiedSet<>(oldSet);
            newSet.add(category.getId());
            Long newId = getOrCreateId(newSet);
            parentIndex.set(i - 1, newId);
        }
    }

    /**
     * Appends zeros until the array covers the index; for member 5 with length 3, two zeros are
     * added.
     */
    private void ensureCapacity(long index) {
        while(parentIndex.length() < index) {
            parentIndex.add(0);
        }
    }

    public synchronized void removeCategory(Category category) {
        for(Long i : category) {
            if(parentIndex.length() < i) {
                ensureCapacity(i);
            }
            Set<Long> oldSet = getSetAt(i);
            Set<Long> newSet = new UnifiedSet<>(oldSet);
            if(!newSet.isEmpty()) {
                newSet.remove(category.getId());
            }
            Long newId = getOrCreateId(newSet);
            parentIndex.set(i - 1, newId);
        }
    }

    /**
     * Member ids are 1-based. An id beyond the array, or a slot with no stored combination, gives
     * an empty set.
     */
    public Set<Long> getSetAt(long index) {
        if(index > parentIndex.length()) {
            return Collections.emptySet();
        }

        // index - 1 needed because lookup arrays are 0-indexed
        long setId = parentIndex.get(index - 1);
        return setById.getOrDefault(setId, Collections.emptySet());
    }

    /**
     * Interning relies on set equality, so a set must not change after it is stored, or lookups by
     * that set will fail.
     */
    private long getOrCreateId(Set<Long> set) {
        return idBySet.computeIfAbsent(set, s -> {
            Long newId = nextId.getAndIncrement();
            setById.put(newId, set);
            return newId;
        });
    }

    /**
     * The counter keeps counting after compaction, so dropped ids are never handed out again.
     */
    public synchronized void compact() {
        Set<Long> inUse = new UnifiedSet<>();
        for(long i = 0; i < parentIndex.length(); i++) {
            inUse.add(parentIndex.get(i));
        }
        setById.entrySet().removeIf(entry -> !inUse.contains(entry.getKey()));
        idBySet.values().removeIf(id -> !inUse.contains(id));
    }
}
