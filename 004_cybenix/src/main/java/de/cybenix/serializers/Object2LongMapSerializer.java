/*
 * Kryo serializer for an Object2LongOpenHashMap: an int count, then per entry the key with its
 * class tag and a long value; read rebuilds the map in that order.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

public class Object2LongMapSerializer<K> extends Serializer<Object2LongOpenHashMap<K>> {
	@Override
	public void write(Kryo kryo, Output output, Object2LongOpenHashMap<K> map) {
		output.writeInt(map.size());
		map.forEach((k,v) -> {
			kryo.writeClassAndObject(output, k);
			output.writeLong(v);
		});
	}

	@Override
	public Object2LongOpenHashMap<K> read(Kryo kryo, Input input, Class<? extends Object2LongOpenHashMap<K>> mapClass) {
		int size = input.readInt();
		var result = new Object2LongOpenHashMap<K>(size);
		for (int i = 0; i < size; i++) {
			@SuppressWarnings("unchecked")
			K key = (K) kryo.readClassAndObject(input);
			result.put(key, input.readLong());
		}
		return result;
	}
}
