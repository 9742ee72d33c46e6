/*
 * Writes an unmodifiable set by copying its elements into a UnifiedSet. It reads the set back as a
 * new unmodifiable view, so the backing set after reading is always a UnifiedSet.
 */
package de.cybenix.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class UnmodifiableSetSerializer extends Serializer<Set<?>> {

	@Override
	public void write(Kryo kryo, Output output, Set<?> set) {
		// writeObject omits the class tag, so read must name UnifiedSet explicitly to match.
		kryo.writeObject(output, new UnifiedSet<>((Collection) set));
	}

	@Override
	public Set<?> read(Kryo kryo, Input input, Class<? extends Set<?>> aClass) {
		return Collections.unmodifiableSet(kryo.readObject(input, UnifiedSet.class));
	}

}
