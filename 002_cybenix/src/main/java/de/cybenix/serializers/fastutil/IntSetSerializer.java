/*
 * Stores an int hash set in a Kryo stream as the element count followed by each element, and
 * rebuilds the set from that layout. The count is written first so read can size the set before
 * adding elements.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

public class IntSetSerializer extends Serializer<IntOpenHashSet> {

    @Override
    public void write(final Kryo kryo, final Output output, final IntOpenHashSet set) {
        output.writeInt(set.size());
        set.intStream().forEach(output::writeInt);
    }

    @Override
    public IntOpenHashSet read(final Kryo kryo, final Input input, final Class<? extends IntOpenHashSet> type) {
        final int size = input.readInt();
        // The stored count is passed as the expected size, so the set is allocated once for all
        // elements. A count of zero yields an empty set.
        final IntOpenHashSet set = new IntOpenHashSet(size);
        for (int i = 0; i < size; i++) {
            set.add(input.readInt());
        }
        return set;
    }
}
