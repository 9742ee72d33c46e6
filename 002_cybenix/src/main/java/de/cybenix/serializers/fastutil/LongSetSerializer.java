/*
 * Stores a long hash set in a Kryo stream as an int element count followed by each element as a
 * long, and rebuilds the set from that layout. read depends on the count coming first.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

public class LongSetSerializer extends Serializer<LongOpenHashSet> {

    @Override
    public void write(final Kryo kryo, final Output output, final LongOpenHashSet set) {
        output.writeInt(set.size());
        // Elements are written in the set's hash iteration order, which read does not need to
        // preserve.
        set.longStream().forEach(output::writeLong);
    }

    @Override
    public LongOpenHashSet read(final Kryo kryo, final Input input, final Class<? extends LongOpenHashSet> type) {
        final int size = input.readInt();
        // The stored count sizes the set up front. A repeated element in the stream is simply
        // absorbed by add.
        final LongOpenHashSet set = new LongOpenHashSet(size);
        for (int i = 0; i < size; i++) {
            set.add(input.readLong());
        }
        return set;
    }
}
