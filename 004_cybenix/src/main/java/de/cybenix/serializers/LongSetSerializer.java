/*
 * Kryo serializer that writes a LongOpenHashSet as an int size, then every element as a long; read
 * adds that many longs to a set presized to the size.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

public class LongSetSerializer extends Serializer<LongOpenHashSet> {
	@Override
	public void write(Kryo kryo, Output output, LongOpenHashSet set) {
		final int size = set.size();
		output.writeInt(size);
		// The size goes first so read knows how many longs follow.
		set.longStream().forEach(output::writeLong);
	}

	@Override
	public LongOpenHashSet read(Kryo kryo, Input input, Class<? extends LongOpenHashSet> setClass) {
		final int size = input.readInt();
		final var result = new LongOpenHashSet(size);
		for (int i = 0; i < size; i++) {
			result.add(input.readLong());
		}
		return result;
	}
}
