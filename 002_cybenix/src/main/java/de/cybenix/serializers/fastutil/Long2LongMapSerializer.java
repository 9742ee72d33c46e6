/*
 * Stores a long-to-long hash map in a Kryo stream and rebuilds it. The entry count is still an
 * int, while each key and value is a long. read must follow exactly the same widths and order as
 * write.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

public class Long2LongMapSerializer extends Serializer<Long2LongOpenHashMap> {

    @Override
    public void write(final Kryo kryo, final Output output, final Long2LongOpenHashMap map) {
        output.writeInt(map.size());
        map.forEach((k, v) -> {
            // For example, {5→9} becomes the int 1, then the longs 5 and 9.
            output.writeLong(k);
            output.writeLong(v);
        });
    }

    @SuppressWarnings({"Convert2Diamond", "Convert2MethodRef"})
    @Override
    public Long2LongOpenHashMap read(final Kryo kryo, final Input input, final Class<? extends Long2LongOpenHashMap> type) {
        final int size = input.readInt();
        final Long2LongOpenHashMap map = new Long2LongOpenHashMap(size);
        for (int i = 0; i < size; i++) {
            // Left-to-right argument evaluation reads the key before the value, as write emitted
            // them. A duplicate key keeps its last value.
            map.put(input.readLong(), input.readLong());
        }
        return map;
    }
}
