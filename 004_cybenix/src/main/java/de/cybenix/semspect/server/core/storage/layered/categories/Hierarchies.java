package de.cybenix.semspect.server.core.storage.layered.categories;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Helpers for hierarchies given as a collection of elements and a function to their children.
 */
public class Hierarchies {

	private Hierarchies() {
	}

	/**
	 * The elements of the collection that are no child of another element of the collection.
	 */
	public static <T> Set<T> roots(Collection<T> elements, Function<T, ? extends Collection<T>> children) {
		final Set<T> nonRoots = new HashSet<>();
		for (T element : elements) {
			for (T child : children.apply(element)) {
				if (!child.equals(element)) {
					nonRoots.add(child);
				}
			}
		}
		final Set<T> roots = new LinkedHashSet<>(elements);
		roots.removeAll(nonRoots);
		return roots;
	}
}
