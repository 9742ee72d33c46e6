/*
 * Kryo serializer that writes an Int2IntOpenHashMap as an int count, then one key int and one
 * value int per entry, and reads them back in the same order.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

public class Int2IntMapSerializer extends Serializer<Int2IntOpenHashMap> {
	@Override
	public void write(Kryo kryo, Output output, Int2IntOpenHashMap map) {
		output.writeInt(map.size());
		map.forEach((k,v) -> {
			output.writeInt(k);
			output.writeInt(v);
		});
	}

	@Override
	public Int2IntOpenHashMap read(Kryo kryo, Input input, Class<? extends Int2IntOpenHashMap> mapClass) {
		int size = input.readInt();
		var result = new Int2IntOpenHashMap(size);
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments left to right, so the key is read before its value.
			result.put(input.readInt(), input.readInt());
		}
		return result;
	}
}
