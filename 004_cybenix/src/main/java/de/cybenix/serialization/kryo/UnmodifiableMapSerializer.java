/*
 * Writes an unmodifiable map by copying its entries into a UnifiedMap. It reads the map back as a
 * new unmodifiable view, so the backing map after reading is always a UnifiedMap.
 */
package de.cybenix.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Collections;
import java.util.Map;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;

public class UnmodifiableMapSerializer extends Serializer<Map<?, ?>> {

	@Override
	public void write(Kryo kryo, Output output, Map<?, ?> map) {
		// writeObject omits the class tag, so read must name UnifiedMap explicitly to match.
		kryo.writeObject(output, new UnifiedMap<>((Map) map));
	}

	@Override
	public Map<?, ?> read(Kryo kryo, Input input, Class<? extends Map<?, ?>> aClass) {
		return Collections.unmodifiableMap(kryo.readObject(input, UnifiedMap.class));
	}

}
