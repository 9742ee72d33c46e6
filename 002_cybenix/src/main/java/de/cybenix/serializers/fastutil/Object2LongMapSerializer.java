/*
 * Stores an object-keyed long map in a Kryo stream and rebuilds it. write emits the int entry
 * count, then each key with its class followed by its long value. read mirrors that sequence entry
 * by entry.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

public class Object2LongMapSerializer<K> extends Serializer<Object2LongOpenHashMap<K>> {

    @Override
    public void write(final Kryo kryo, final Output output, final Object2LongOpenHashMap<K> map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            kryo.writeClassAndObject(output, k);
            // The value is written as a long after the class-tagged key. The key's serialized
            // length varies, which is why the fields must be read back strictly in order.
            output.writeLong(v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Object2LongOpenHashMap<K> read(final Kryo kryo, final Input input, final Class<? extends Object2LongOpenHashMap<K>> type) {
        final int size = input.readInt();
        final Object2LongOpenHashMap<K> map = new Object2LongOpenHashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The key is read first, then the long value, matching write. The cast to K is
            // unchecked, so a foreign key type is caught only when used.
            map.put((K) kryo.readClassAndObject(input), input.readLong());
        }
        return map;
    }
}
