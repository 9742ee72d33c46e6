/*
 * Stores an int-to-long hash map in a Kryo stream and rebuilds it. write emits the entry count,
 * then each int key followed by its long value. read must use the same order and widths, or every
 * later field in the stream is misread.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

public class Int2LongMapSerializer extends Serializer<Int2LongOpenHashMap> {

    @Override
    public void write(final Kryo kryo, final Output output, final Int2LongOpenHashMap map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            output.writeInt(k);
            // Values are written as longs while keys stay ints. For example, {3→10} becomes the
            // count 1, the int 3 and the long 10.
            output.writeLong(v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Int2LongOpenHashMap read(final Kryo kryo, final Input input, final Class<? extends Int2LongOpenHashMap> type) {
        final int size = input.readInt();
        final Int2LongOpenHashMap map = new Int2LongOpenHashMap(size);
        for (int i = 0; i < size; i++) {
            // Argument order puts the int key read before the long value read, mirroring write.
            map.put(input.readInt(), input.readLong());
        }
        return map;
    }
}
