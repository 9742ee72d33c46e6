/*
 * Kryo serializer that stores an Int2LongOpenHashMap as an int count, then an int key and a long
 * value per entry; read must follow this exact layout.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

public class Int2LongMapSerializer extends Serializer<Int2LongOpenHashMap> {
	@Override
	public void write(Kryo kryo, Output output, Int2LongOpenHashMap map) {
		output.writeInt(map.size());
		map.forEach((k,v) -> {
			output.writeInt(k);
			output.writeLong(v);
		});
	}

	@Override
	public Int2LongOpenHashMap read(Kryo kryo, Input input, Class<? extends Int2LongOpenHashMap> mapClass) {
		int size = input.readInt();
		// The written count presizes the map; a count of zero returns an empty map without reading
		// further.
		var result = new Int2LongOpenHashMap(size);
		for (int i = 0; i < size; i++) {
			result.put(input.readInt(), input.readLong());
		}
		return result;
	}
}
