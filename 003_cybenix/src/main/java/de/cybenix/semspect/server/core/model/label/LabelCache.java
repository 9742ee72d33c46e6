/*
 * Caches sorted label sets per key and per Text; the Text.EMPTY entry of a key serves as fallback
 * when the requested text has no entry. put replaces the set for one key and text with a new
 * TreeSet of the given labels.
 */
package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LabelCache<O> {
	private final Map<O, Map<Text, TreeSet<String>>> cache = CollectionUtils.newMap();

	public Set<String> labelsFor(O key, Text text) {
		final Map<Text, TreeSet<String>> map = cache.get(key);
		if (map == null) {
			return Set.of();
		}
		final TreeSet<String> set = map.get(text);
		if (set != null) {
			return set;
		}
		// Example: after put(k, Text.EMPTY, {b, a}), labelsFor(k, other) returns [a, b]. A known
		// key with neither entry yields a new empty TreeSet, and an unknown key yields the
		// immutable Set.of(). Sets that are found are the cached objects themselves.
		return map.getOrDefault(Text.EMPTY, new TreeSet<>());
	}

	public void put(O key, Text text, Set<String> labels) {
		cache.compute(key, (key2, map) -> {
			if (map == null) {
				map = CollectionUtils.newMap();
			}
			map.put(text, new TreeSet<>(labels));
			return map;
		});
	}
}
