/*
 * Collects elements into a set obtained from CollectionUtils.newSet and returns it from build,
 * optionally as an unmodifiable view. Each add method returns the builder for chaining. Duplicate
 * elements collapse according to the set type that the factory produces.
 */
package de.cybenix.utils.collect;

import java.util.Collections;
import java.util.Set;

public class SetBuilder<V> {
	private final Set<V> set = CollectionUtils.newSet();
	private boolean unmodifiable = false;

	public SetBuilder<V> add(V element) {
		set.add(element);
		return this;
	}

	public SetBuilder<V> addAll(Iterable<V> iterable) {
		for(V value : iterable) {
			add(value);
		}
		return this;
	}

	@SafeVarargs
	public final SetBuilder<V> addAllArray(V... array) {
		for(V value : array) {
			add(value);
		}
		return this;
	}

	public SetBuilder<V> setUnmodifiable(boolean unmodifiable) {
		this.unmodifiable = unmodifiable;
		return this;
	}

	/**
	 * No copy is made, so later adds to the builder also show through a set that build has already
	 * returned, including the unmodifiable view.
	 */
	public Set<V> build() {
		if(unmodifiable)
			return Collections.unmodifiableSet(set);
		return set;
	}
}
