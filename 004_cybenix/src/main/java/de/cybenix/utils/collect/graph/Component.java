package de.cybenix.utils.collect.graph;

import java.util.Collection;
import java.util.HashSet;

/**
 * SCC-model reflection
 *
 * @param <V> vertex content type
 */
public class Component<V> extends HashSet<V> {

	/**
	 * Equality and hash follow the members, so changing a component after using it as a key breaks
	 * lookups.
	 */
	public Component() {}

	public Component(Collection<? extends V> c) {
		super(c);
	}
}
