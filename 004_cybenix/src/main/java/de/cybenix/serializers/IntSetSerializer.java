/*
 * Kryo serializer that writes an IntOpenHashSet as its size and then each element as an int; read
 * adds that many ints to a new set presized to the count.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

public class IntSetSerializer extends Serializer<IntOpenHashSet> {
	@Override
	public void write(Kryo kryo, Output output, IntOpenHashSet set) {
		final int size = set.size();
		output.writeInt(size);
		// The size is written first so read knows how many ints follow.
		set.intStream().forEach(output::writeInt);
	}

	@Override
	public IntOpenHashSet read(Kryo kryo, Input input, Class<? extends IntOpenHashSet> setClass) {
		final int size = input.readInt();
		final var result = new IntOpenHashSet(size);
		for (int i = 0; i < size; i++) {
			result.add(input.readInt());
		}
		return result;
	}
}
