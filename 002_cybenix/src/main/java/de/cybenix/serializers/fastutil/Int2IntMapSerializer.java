/*
 * Stores an int-to-int hash map in a Kryo stream and rebuilds it. write emits the entry count,
 * then each key and value as ints. read consumes exactly that layout, so both sides must change
 * together.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

public class Int2IntMapSerializer extends Serializer<Int2IntOpenHashMap> {

    @Override
    public void write(final Kryo kryo, final Output output, final Int2IntOpenHashMap map) {
        output.writeInt(map.size());
        // Entries come out in the map's internal hash order. Order does not matter because read
        // inserts them back into a hash map. For example, {1→5, 2→7} becomes the count 2 followed
        // by 1, 5, 2, 7.
        map.forEach((k, v) -> {
            output.writeInt(k);
            output.writeInt(v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Int2IntOpenHashMap read(final Kryo kryo, final Input input, final Class<? extends Int2IntOpenHashMap> type) {
        final int size = input.readInt();
        final Int2IntOpenHashMap map = new Int2IntOpenHashMap(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching write. A key repeated in the stream keeps only its last value.
            map.put(input.readInt(), input.readInt());
        }
        return map;
    }
}
