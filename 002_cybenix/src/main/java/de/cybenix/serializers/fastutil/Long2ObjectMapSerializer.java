/*
 * Stores a long-keyed map of arbitrary objects in a Kryo stream and rebuilds it. write emits the
 * int entry count, then each long key and its value. Each value is preceded by its class, so mixed
 * value types survive the round trip.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public class Long2ObjectMapSerializer<K> extends Serializer<Long2ObjectOpenHashMap<K>> {

    @Override
    public void write(final Kryo kryo, final Output output, final Long2ObjectOpenHashMap<K> map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            output.writeLong(k);
            // Recording the class with each value lets read pick the right serializer per entry.
            // Null values are encoded as a null marker.
            kryo.writeClassAndObject(output, v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Long2ObjectOpenHashMap<K> read(final Kryo kryo, final Input input, final Class<? extends Long2ObjectOpenHashMap<K>> type) {
        final int size = input.readInt();
        final Long2ObjectOpenHashMap<K> map = new Long2ObjectOpenHashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The unchecked cast to K is erased at runtime. A wrongly typed value is only detected
            // later, as a ClassCastException in code that reads it as K.
            map.put(input.readLong(), (K) kryo.readClassAndObject(input));
        }
        return map;
    }
}
