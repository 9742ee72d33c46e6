/*
 * Kryo serializer that writes a Long2LongOpenHashMap as an int count, then a long key and a long
 * value for each entry, and rebuilds it by reading the same sequence.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import de.cybenix.utils.function.LongLongBiConsumer;

public class Long2LongMapSerializer extends Serializer<Long2LongOpenHashMap> {
	@Override
	public void write(Kryo kryo, Output output, Long2LongOpenHashMap map) {
		output.writeInt(map.size());
		// The cast sets the lambda's target type, which picks the forEach overload that is called.
		map.forEach((LongLongBiConsumer) (k, v) -> {
			output.writeLong(k);
			output.writeLong(v);
		});
	}

	@Override
	public Long2LongOpenHashMap read(Kryo kryo, Input input, Class<? extends Long2LongOpenHashMap> mapClass) {
		int size = input.readInt();
		var result = new Long2LongOpenHashMap(size);
		for (int i = 0; i < size; i++) {
			result.put(input.readLong(), input.readLong());
		}
		return result;
	}
}
