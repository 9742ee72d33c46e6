/*
 * A set of Long values split over a power-of-two number of fastutil LongOpenHashSet shards, where
 * the low bits of a value pick its shard. Lookups, adds and removals touch one shard, while size,
 * iteration, equality and hashing walk all shards in index order. The shard list is exposed and
 * single shards can be replaced, so callers can work on one shard at a time.
 */
package de.cybenix.shardedset;

import com.google.common.collect.Iterators;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class ShardedLongSet implements Serializable, Set {

    private final List<Set<Long>> shards = new ArrayList<>();

    private final int mask;

    public ShardedLongSet() {
        this(16);
    }

    public ShardedLongSet(int expectedSize) {
        // largest power of two not above the number of available processors
        int numberOfShards = 1 << (int) Math.floor((Math.log(Runtime.getRuntime().availableProcessors()) / Math.log(2)));
        // With 12 processors the shard count is 8, so the mask is 7 and the default 16 expected
        // elements give each shard an initial capacity of 2.
        int sizePerShard = expectedSize / (numberOfShards);
        mask = numberOfShards - 1;
        for (int i = 0; i < numberOfShards; i++) {
            shards.add(new LongOpenHashSet(sizePerShard));
        }
    }

    public ShardedLongSet(Set<Long> toCopy) {
        this();
        addAll(toCopy);
    }

    public ShardedLongSet(Iterator<Long> toCopy) {
        this();
        toCopy.forEachRemaining(this::addLong);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Set)) return false;
        Set<?> o = (Set<?>) other;
        // Equal to any Set of the same size whose elements are all contained here, which also lets
        // Integer members match.
        return size() == o.size() && containsAll(o);
    }

    @Override
    public int hashCode() {
        // Sum of element hashes, the hashCode rule java.util.Set requires, so equal sets from
        // other implementations hash alike.
        int hash = 0;
        for (Set<Long> shard : shards) {
            for (Long value : shard) {
                hash += value.hashCode();
            }
        }
        return hash;
    }

    @Override
    public int size() {
        return shards.stream().mapToInt(Set::size).sum();
    }

    @Override
    public boolean isEmpty() {
        for (Set<Long> shard : shards) {
            if (!shard.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsLong(Long o) {
        // The mask is non-negative, so value & mask lies in 0..mask even for negative values, e.g.
        // -1 & 7 = 7, and toIntExact cannot fail.
        return shards.get(Math.toIntExact((long) o & mask)).contains(o);
    }

    @Override
    public boolean contains(Object o) {
        if (o instanceof Long) {
            return containsLong((Long) o);
        } else if (o instanceof Integer) {
            // An Integer is widened so that 5 and 5L find the same element.
            return containsLong(((Integer) o).longValue());
        }
        return false;
    }

    @Override
    public @Nonnull Iterator<Long> iterator() {
        // Concatenates the shard iterators, so iteration order is grouped by shard, not by value.
        return Iterators.concat(shards.stream().map(Set::iterator).iterator());
    }

    @Override
    public @Nonnull Object[] toArray() {
        Long[] array = new Long[size()];
        fillArray(array);
        return array;
    }

    private void fillArray(Object[] array) {
        Iterator<Long> iterator = iterator();
        // Fills exactly array.length slots from the iterator; toArray sizes the array to the
        // current size.
        for (int i = 0; i < array.length; i++) {
            array[i] = iterator.next();
        }
    }

    @Override
    public @Nonnull Object[] toArray(@Nonnull Object[] array) {
        Object[] elements = toArray();
        if (array.length < elements.length) {
            return Arrays.copyOf(elements, elements.length, array.getClass());
        }
        System.arraycopy(elements, 0, array, 0, elements.length);
        if (array.length > elements.length) {
            array[elements.length] = null;
        }
        return array;
    }

    public boolean addLong(Long aLong) {
        // Same low-bit routing as containsLong; returns whether the shard changed.
        return shards.get(Math.toIntExact(aLong & mask)).add(aLong);
    }

    @Override
    public boolean remove(Object o) {
        // An Integer is taken as its long value, as in contains; any other non-Long type throws
        // ClassCastException.
        if (o instanceof Integer) o = ((Integer) o).longValue();
        return shards.get(Math.toIntExact(((Long) o) & mask)).remove(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        for (Object o : c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean addAll(Collection c) {
        // Reports a change by comparing sizes; every element must be a Long, because any other
        // type fails with ClassCastException in addLong.
        int oldSize = size();
        c.forEach((Consumer<Long>) this::addLong);
        return oldSize != size();
    }

    @Override
    public boolean retainAll(@Nonnull Collection c) {
        int oldSize = size();
        // Goes through the default removeIf, which removes elements via this set's concatenated
        // iterator.
        removeIf(l -> !c.contains(l));
        return oldSize != size();
    }

    @Override
    public boolean removeAll(Collection c) {
        return removeIf(c::contains);
    }

    @Override
    public void clear() {
        shards.forEach(Set::clear);
    }

    /**
     * Returns the live list, so changes to it or to a shard act directly on this set.
     */
    public List<Set<Long>> getShards() {
        return shards;
    }

    /**
     * A replacement shard must hold only values whose low bits equal index, because lookups route
     * each value by value & mask.
     */
    public synchronized void setShard(Set<Long> shard, int index) {
        shards.set(index, shard);
    }

    @Override
    public boolean add(Object o) {
        // Unlike contains and remove, an Integer argument is not widened here and fails the cast.
        return addLong((Long) o);
    }


}
