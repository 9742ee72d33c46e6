/*
 * Saves a BlobFileStore as its settings only, in this order: threshold, scheme, path. The lines
 * already in the file stay on disk and are not copied into the stream.
 */
package de.cybenix.shortening;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;

/**
 * Format: the threshold as an int, the scheme and the file path as strings.
 */
public class BlobFileStoreSerializer extends Serializer<BlobFileStore> {
	@Override
	public void write(Kryo kryo, Output output, BlobFileStore store) {
		output.writeInt(store.getMaxLengthThreshold());
		output.writeString(store.getScheme());
		output.writeString(store.getFile().getPath());
	}

	@Override
	public BlobFileStore read(Kryo kryo, Input input, Class<? extends BlobFileStore> type) {
		int threshold = input.readInt();
		String scheme = input.readString();
		// The reads follow the write order. The rebuilt store starts with no open writer and an
		// empty set of written short forms.
		return new BlobFileStore(threshold, scheme, new File(input.readString()));
	}
}
