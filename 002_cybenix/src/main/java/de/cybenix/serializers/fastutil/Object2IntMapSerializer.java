/*
 * Stores an object-keyed int map in a Kryo stream and rebuilds it. write emits the entry count,
 * then each key with its class and its int value. read restores keys of any runtime type, provided
 * their classes are usable by the same Kryo instance.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class Object2IntMapSerializer<K> extends Serializer<Object2IntOpenHashMap<K>> {

    @Override
    public void write(final Kryo kryo, final Output output, final Object2IntOpenHashMap<K> map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            // The key goes first with its class, then the int. read relies on this order when it
            // evaluates put's arguments left to right.
            kryo.writeClassAndObject(output, k);
            output.writeInt(v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Object2IntOpenHashMap<K> read(final Kryo kryo, final Input input, final Class<? extends Object2IntOpenHashMap<K>> type) {
        final int size = input.readInt();
        final Object2IntOpenHashMap<K> map = new Object2IntOpenHashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The unchecked cast is not verified at runtime. Keys that compare equal after reading
            // merge into one entry holding the later value.
            map.put((K) kryo.readClassAndObject(input), input.readInt());
        }
        return map;
    }
}
