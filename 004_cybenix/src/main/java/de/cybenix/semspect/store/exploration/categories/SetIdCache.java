/*
 * Records, for each element id, which categories contain it, and stores each distinct set of
 * category ids only once. sizes holds one entry per element, at position id - 1, that names the
 * interned set. setsById and idsBySet map between set ids and sets. Because nextId starts at 1,
 * set id 0 is never handed out, so an untouched entry reads as the empty set. addCategory and
 * removeCategory rewrite the entries of a category's members, and pruneUnreferencedSets drops sets
 * that no entry points to any more.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.bitvector.CompactIntSequence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class SetIdCache {

    private final int initialCapacity = 16;
    private final AtomicLong nextId = new AtomicLong(1);

    private CompactIntSequence sizes;
    private Map<Long, Set<Long>> setsById;
    private Map<Set<Long>, Long> idsBySet;

    public SetIdCache() {
        init();
    }

    private void init() {
        setsById = new HashMap<>();
        idsBySet = new HashMap<>();
        sizes = new CompactIntSequence(initialCapacity);
    }

    public synchronized void addCategory(Category2 category) {
        for (Long element : category) {
            long value = element;
            if (sizes.getSize() < value) {
                growTo(value);
            }
            // A copy is changed because stored sets are keys in idsBySet. For example, element 5
            // in no category, joined by category 7, gives {7}, which gets set id 1 if new;
            // category 9 later turns it into {7, 9} with id 2.
            Set<Long> list = new UnifiedSet<>(getCategoriesOf(value));
            list.add(category.getId());
            long sizeId = getOrAssignId(list);
            sizes.set(value - 1, sizeId); //CompactIntSequence: -> 0 indexed
        }
    }

    private void growTo(long value) {
        while (sizes.getSize() < value) {
            sizes.add(0);
        }
    }

    public synchronized void removeCategory(Category2 category) {
        for (Long element : category) {
            long value = element;
            if (sizes.getSize() < value) {
                growTo(value);
            }
            Set<Long> list = new UnifiedSet<>(getCategoriesOf(value));
            // An element in no category yields the empty set here, which also receives its own set
            // id.
            if (!list.isEmpty()) {
                list.remove(category.getId());
            }
            Long sizeId = getOrAssignId(list);
            sizes.set(value - 1, sizeId); //CompactIntSequence: -> 0 indexed
        }
    }

    public Set<Long> getCategoriesOf(long id) {
        if (id > sizes.getSize()) {
            return Collections.emptySet();
        }
        long sizeId = sizes.get(id - 1); //CompactIntSequence: -> 0 indexed
        return setsById.getOrDefault(sizeId, Collections.emptySet());
    }

    public synchronized void pruneUnreferencedSets() {
        //find all ids that are referenced
        final Set<Long> referencedIds = new UnifiedSet<>();
        for (long i = 0; i < sizes.getSize(); i++) {
            //the compact sequence is 0-indexed
            long value = sizes.get(i);
            referencedIds.add(value);
        }

        //remove all other Category sets
        setsById.entrySet().removeIf(entry -> !referencedIds.contains(entry.getKey()));
        idsBySet.values().removeIf(id -> !referencedIds.contains(id));
    }

    private long getOrAssignId(Set<Long> categories) {
        return idsBySet.computeIfAbsent(categories, set -> {
            Long newId = nextId.getAndIncrement();
            setsById.put(newId, set);
            return newId;
        });
    }
}
