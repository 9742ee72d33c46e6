/*
 * Stores a fixed set of IDs as a two-way map from dense positions 0..n-1 to the IDs in ascending
 * order, so indexOf and valueAt are hash lookups in either direction. The inverse view is
 * transient and is rebuilt after both Java and Kryo deserialization, since Kryo writes only the
 * forward map. The set is always a root: parent returns null and setParent throws.
 */
package de.cybenix.bitset;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import lombok.SneakyThrows;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.github.jamm.Unmetered;

public class MappedBitmapSet implements BitmapSet, Serializable {

    private BiMap<Long, Long> valueMap;

    @Unmetered
    private transient BiMap<Long, Long> inverseMap;

    private MappedBitmapSet() {
        // serialization
    }

    public MappedBitmapSet(Set<Long> values) {
        valueMap = HashBiMap.create();
        long pos = 0;
        // Sorting first makes each ID's position its rank, e.g. {30, 10, 20} maps 0 to 10, 1 to 20
        // and 2 to 30.
        TreeSet<Long> sorted = new TreeSet<>(values);
        for (long l : sorted) {
            valueMap.put(pos++, l);
        }

        inverseMap = valueMap.inverse();
    }

    @Override
    public long size() {
        return valueMap.keySet().size();
    }

    @Override
    public boolean isEmpty() {
        return valueMap.isEmpty();
    }

    @Override
    public boolean contains(long alias) {
        return valueMap.containsValue(alias);
    }

    @Override
    public long indexOf(long alias) {
        // IDs not in the set give -1 instead of null, the same not-found marker SubBitmapSet uses.
        return inverseMap.getOrDefault(alias, -1L);
    }

    @Override
    public long valueAt(long index) {
        return valueMap.getOrDefault(index, -1L);
    }

    @Override
    public boolean containsAll(Collection<Long> collection) {
        return inverseMap.keySet().containsAll(collection);
    }

    @Override
    public Iterator<Long> iterator() {
        return inverseMap.keySet().iterator();
    }

    @Override
    public Long[] toArray() {
        return inverseMap.keySet().toArray(new Long[0]);
    }

    @Override
    public Set<Long> toSet() {
        // Returns the inverse map's key view itself, not a copy.
        return inverseMap.keySet();
    }

    @Override
    public BitmapSet parent() { return null; }

    @Override
    public void setParent(BitmapSet parent) {
        throw new IllegalStateException("Cannot have a parent.");
    }

    @SneakyThrows
    private void readObject(ObjectInputStream in) {
        in.defaultReadObject();
        // The inverse view is not serialized, so without this line indexOf and iteration would
        // fail after reading.
        inverseMap = valueMap.inverse();
    }

    public void write(Kryo kryo, Output output) {
        // The forward map is copied into a plain UnifiedMap for writing, and read rebuilds the
        // BiMap and its inverse from that map.
        kryo.writeClassAndObject(output, new UnifiedMap<>(valueMap));
    }

    @SuppressWarnings("unchecked")
    public void read(Kryo kryo, Input input) {
        UnifiedMap<Long, Long> forValue =  (UnifiedMap<Long, Long>) kryo.readClassAndObject(input);
        this.valueMap = HashBiMap.create();
        this.valueMap.putAll(forValue);
        this.inverseMap = valueMap.inverse();
    }
}
