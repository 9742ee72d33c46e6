/*
 * Kryo serializer for a Long2ObjectOpenHashMap: an int count, then per entry a long key and the
 * value with its class tag, so read can recreate each value without knowing its type in advance.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import de.cybenix.utils.function.LongObjectBiConsumer;

public class Long2ObjectMapSerializer<K> extends Serializer<Long2ObjectOpenHashMap<K>> {
	@Override
	public void write(Kryo kryo, Output output, Long2ObjectOpenHashMap<K> map) {
		output.writeInt(map.size());
		map.forEach((LongObjectBiConsumer<K>) (k, v) -> {
			output.writeLong(k);
			kryo.writeClassAndObject(output, v);
		});
	}

	@Override
	public Long2ObjectOpenHashMap<K> read(Kryo kryo, Input input, Class<? extends Long2ObjectOpenHashMap<K>> mapClass) {
		int size = input.readInt();
		final var result = new Long2ObjectOpenHashMap<K>(size);
		for (int i = 0; i < size; i++) {
			// The key is read before the value, matching write; the cast to K is unchecked under
			// erasure.
			result.put(input.readLong(), (K) kryo.readClassAndObject(input));
		}
		return result;
	}
}
