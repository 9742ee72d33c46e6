/*
 * Stores an object array list in a Kryo stream as its size followed by each element with its
 * class, and rebuilds the list in the same order. Unlike the map and set serializers, element
 * order is kept exactly.
 */
package de.cybenix.serializers.fastutil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class ObjectListSerializer<T> extends Serializer<ObjectArrayList<T>> {

    @Override
    public void write(final Kryo kryo, final Output output, @SuppressWarnings("rawtypes") final ObjectArrayList list) {
        output.writeInt(list.size());
        list.forEach(elem -> kryo.writeClassAndObject(output, elem));
    }

    @SuppressWarnings({"Convert2MethodRef", "Convert2Diamond"})
    @Override
    public ObjectArrayList<T> read(final Kryo kryo, final Input input, final Class<? extends ObjectArrayList<T>> type) {
        final int size = input.readInt();
        // The stored size becomes the initial capacity, so the list does not grow while elements
        // are appended.
        final ObjectArrayList<T> list = new ObjectArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each element is appended in stream order, so index i of the result equals index i of
            // the written list.
            list.add((T) kryo.readClassAndObject(input));
        }
        return list;
    }
}
