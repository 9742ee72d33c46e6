/*
 * Set of Long values split across a power-of-two number of inner hash sets, each value kept in the
 * shard given by its low bits. Lookups, adds and removes touch a single shard, while size,
 * hashCode, iteration and the array methods walk all shards in list order. Integer arguments to
 * contains and remove are widened to long. getShards exposes the list and setShard replaces one
 * entry, so a replacement shard must hold only values whose low bits match its index, or lookups
 * will miss them.
 */
package de.cybenix.sharded;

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

/**
 * A set that is split into shards.
 */
public class ShardedLongSet implements Serializable, Set {
    private final List<Set<Long>> shards = new ArrayList<>();
    /**
     * Shard count minus one. Because the count is a power of two, value & mask is always in
     * 0..count-1, negatives included: with 8 shards, 13 & 7 = 5 and -3 & 7 = 5.
     */
    private final int mask;

    public ShardedLongSet() {
        this(16);
    }

    /**
     * size is the expected total, split evenly as each shard's initial capacity; e.g. 16 on 6
     * processors gives 4 shards of capacity 4.
     */
    public ShardedLongSet(int size) {
        // Shard count is the largest power of two not above the number of processors
        int numShards = 1 << (int) Math.floor(Math.log(Runtime.getRuntime().availableProcessors()) / Math.log(2));
        int shardCapacity = size / numShards;
        this.mask = numShards - 1;
        for (int i = 0; i < numShards; i++) {
            this.shards.add(new LongOpenHashSet(shardCapacity));
        }

    }

    public ShardedLongSet(Set<Long> s) {
        // Uses the default expected size of 16 before adding.
        this();
        this.addAll(s);
    }

    public ShardedLongSet(Iterator<Long> it) {
        this();
        it.forEachRemaining(this::addLong);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Follows the Set contract: equal to any Set of the same size whose elements are all
        // contained here.
        if (!(obj instanceof Set)) return false;
        Set s = (Set) obj;
        return this.size() == s.size() && this.containsAll(s);
    }

    @Override
    public int hashCode() {
        // Sum of element hashes, as the Set contract requires, so equal sets give equal hashes
        // whatever their shard layout.
        int hash = 0;
        for (Set<Long> shard : this.shards)
            for (Long value : shard) hash += value.hashCode();

        return hash;
    }

    @Override
    public int size() {
        int size = 0;
        for (Set shard : this.shards) size += shard.size();

        return size;
    }

    @Override
    public boolean isEmpty() {
        for (Set shard : this.shards)
            if (!shard.isEmpty())
                return false;

        return true;
    }

    public boolean containsLong(Long o) {
        // A null argument fails with NullPointerException on unboxing.
        return this.shards.get(Math.toIntExact(o & mask)).contains(o);
    }

    @Override
    public boolean contains(Object o) {
        if (o instanceof Long) {
            return containsLong((Long) o);
        } else if (o instanceof Integer) {
            // Widening makes contains(5) and contains(5L) agree.
            return containsLong(((Integer) o).longValue());
        } else {
            return false;
        }
    }

    @Nonnull
    @Override
    public Iterator<Long> iterator() {
        // Order is shard 0, then shard 1 and so on, not by value.
        return Iterators.concat(this.shards.stream().map(Set::iterator).iterator());
    }

    @Nonnull
    @Override
    public Object[] toArray() {
        Long[] array = new Long[this.size()];
        fillArray(array);
        return array;
    }

    private void fillArray(Object[] array) {
        Iterator<Long> iterator = this.iterator();
        // The length came from size(), so the iterator yields exactly that many values while the
        // set is unchanged.
        for (int i = 0; i < array.length; i++) array[i] = iterator.next();
    }

    @Nonnull
    @Override
    public Object[] toArray(@Nonnull Object[] a) {
        Object[] elements = toArray();
        // Follows Collection.toArray(T[]): a too-small array is replaced by a new one of its
        // runtime type; otherwise values are copied in and the slot after the last is set to null.
        if (a.length < elements.length) return Arrays.copyOf(elements, elements.length, a.getClass());
        System.arraycopy(elements, 0, a, 0, elements.length);
        if (a.length > elements.length) a[elements.length] = null;
        return a;
    }

    public boolean addLong(Long e) {
        // True only if the value was not already present.
        return this.shards.get(Math.toIntExact(e & mask)).add(e);
    }

    @Override
    public boolean remove(Object o) {
        // An Integer is taken as its long value, as in contains.
        if (o instanceof Integer) o = ((Integer) o).longValue();
        return this.shards.get(Math.toIntExact((Long) o & mask)).remove(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        for (Object o : c) if (!contains(o)) return false;
        return true;
    }

    @Override
    public boolean addAll(Collection c) {
        int size = this.size();
        // The cast means every element must be a Long; an Integer fails with ClassCastException.
        // The result compares total sizes, so true means at least one value was new.
        c.forEach((Consumer<Long>) this::addLong);
        return size != this.size();
    }

    @Override
    public boolean retainAll(@Nonnull Collection c) {
        int size = this.size();
        // removeIf is the Collection default and removes through iterator().
        this.removeIf(l -> !c.contains(l));
        return size != this.size();
    }

    @Override
    public boolean removeAll(Collection c) {
        // True when at least one value was removed.
        return this.removeIf(c::contains);
    }

    @Override
    public void clear() {
        this.shards.forEach(Set::clear);
    }

    public List<Set<Long>> getShards() {
        return shards;
    }

    /**
     * Only this method is synchronized; no other method takes a lock.
     */
    public synchronized void setShard(Set<Long> shard, int id) {
        this.shards.set(id, shard);
    }

    @Override
    public boolean add(Object o) {
        // Any non-Long, Integer included, fails with ClassCastException, unlike in contains and
        // remove.
        return addLong((Long) o);
    }
}
