/*
 * Stores an int-keyed map of arbitrary objects in a Kryo stream and rebuilds it. write emits the
 * entry count, then each int key and its value. Each value carries its class, so values of mixed
 * runtime types can be restored.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class Int2ObjectMapSerializer<K> extends Serializer<Int2ObjectOpenHashMap<K>> {

    @Override
    public void write(final Kryo kryo, final Output output, final Int2ObjectOpenHashMap<K> map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            output.writeInt(k);
            // writeClassAndObject records the value's class before its data, so read needs no
            // outside type information. A null value is written as a null marker.
            kryo.writeClassAndObject(output, v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Int2ObjectOpenHashMap<K> read(final Kryo kryo, final Input input, final Class<? extends Int2ObjectOpenHashMap<K>> type) {
        final int size = input.readInt();
        final Int2ObjectOpenHashMap<K> map = new Int2ObjectOpenHashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The cast to K is unchecked because of erasure. A value of another type is stored
            // without complaint and fails only where the map's caller uses it as K.
            map.put(input.readInt(), (K) kryo.readClassAndObject(input));
        }
        return map;
    }
}
