/*
 * Writes an InMemoryShorteningStore with every mapping, so read rebuilds the same threshold,
 * scheme and short-to-full map into a fresh ConcurrentHashMap.
 */
package de.cybenix.shortening;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Format: the threshold as an int, the scheme, an int count, then each short and full form.
 */
public class InMemoryShorteningStoreSerializer extends Serializer<InMemoryShorteningStore> {
	@Override
	public void write(Kryo kryo, Output output, InMemoryShorteningStore store) {
		output.writeInt(store.getMaxLengthThreshold());
		output.writeString(store.getScheme());
		// The count goes first so read knows how many pairs follow; an empty map writes just the
		// count 0.
		output.writeInt(store.fullForms.size());
		store.fullForms.forEach((shortIri, iri) -> {
			output.writeString(shortIri);
			output.writeString(iri);
		});
	}

	@Override
	public InMemoryShorteningStore read(Kryo kryo, Input input, Class<? extends InMemoryShorteningStore> type) {
		int threshold = input.readInt();
		String scheme = input.readString();
		int size = input.readInt();
		Map<String, String> fullForms = new ConcurrentHashMap<>(size);
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments left to right, so the first string read is the short form
			// key and the second its full form, matching the write order.
			fullForms.put(input.readString(), input.readString());
		}
		return new InMemoryShorteningStore(threshold, scheme, fullForms);
	}
}
