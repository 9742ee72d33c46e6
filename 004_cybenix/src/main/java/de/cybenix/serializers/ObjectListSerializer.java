/*
 * Kryo serializer that writes an ObjectArrayList as its size, then each element with its class
 * tag, and reads them back in order, so list order and element classes are kept.
 */
package de.cybenix.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class ObjectListSerializer<T> extends Serializer<ObjectArrayList<T>> {
	@Override
	@SuppressWarnings("rawtypes")
	public void write(Kryo kryo, Output output, ObjectArrayList list) {
		output.writeInt(list.size());
		list.forEach(e -> kryo.writeClassAndObject(output, e));
	}

	@Override
	public ObjectArrayList<T> read(Kryo kryo, Input input, Class<? extends ObjectArrayList<T>> arrayListClass) {
		final int size = input.readInt();
		final var result = new ObjectArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			@SuppressWarnings("unchecked")
			T element = (T) kryo.readClassAndObject(input);
			result.add(element);
		}
		return result;
	}
}
