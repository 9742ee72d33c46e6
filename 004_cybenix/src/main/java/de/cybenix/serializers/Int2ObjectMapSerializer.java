/*
 * Kryo serializer for an Int2ObjectOpenHashMap: an int count, then per entry an int key and the
 * value written with its class tag, so values of mixed types are rebuilt as their own classes.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import de.cybenix.utils.function.IntObjectBiConsumer;

public class Int2ObjectMapSerializer<K> extends Serializer<Int2ObjectOpenHashMap<K>> {
	@Override
	public void write(Kryo kryo, Output output, Int2ObjectOpenHashMap<K> map) {
		output.writeInt(map.size());
		// The cast gives the lambda its target type, which chooses the forEach overload that runs.
		map.forEach((IntObjectBiConsumer<K>) (k, v) -> {
			output.writeInt(k);
			kryo.writeClassAndObject(output, v);
		});
	}

	@Override
	public Int2ObjectOpenHashMap<K> read(Kryo kryo, Input input, Class<? extends Int2ObjectOpenHashMap<K>> mapClass) {
		int size = input.readInt();
		final var result = new Int2ObjectOpenHashMap<K>(size);
		for (int i = 0; i < size; i++) {
			result.put(input.readInt(), (K) kryo.readClassAndObject(input));
		}
		return result;
	}
}
