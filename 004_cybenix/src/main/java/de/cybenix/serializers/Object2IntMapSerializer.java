/*
 * Kryo serializer for an Object2IntOpenHashMap: an int count, then per entry the key with its
 * class tag and an int value, so keys of differing classes survive the round trip.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class Object2IntMapSerializer<K> extends Serializer<Object2IntOpenHashMap<K>> {
	@Override
	public void write(Kryo kryo, Output output, Object2IntOpenHashMap<K> map) {
		output.writeInt(map.size());
		map.forEach((k,v) -> {
			kryo.writeClassAndObject(output, k);
			output.writeInt(v);
		});
	}

	@Override
	public Object2IntOpenHashMap<K> read(Kryo kryo, Input input, Class<? extends Object2IntOpenHashMap<K>> mapClass) {
		int size = input.readInt();
		var result = new Object2IntOpenHashMap<K>(size);
		for (int i = 0; i < size; i++) {
			@SuppressWarnings("unchecked")
			K key = (K) kryo.readClassAndObject(input);
			result.put(key, input.readInt());
		}
		return result;
	}
}
