/*
 * Pairs a map from names to sets of names with a second, optional map of the same shape, as
 * collectObjects fills them.
 */
package de.cybenix.semspect.store.exploration.histogram;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NodeMappingResult {


	private final Map<String, Set<String>> primaryMappings;
	private final Map<String, Set<String>> secondaryMappings;

	public NodeMappingResult(Map<String, Set<String>> primaryMappings, Map<String, Set<String>> secondaryMappings) {
		this.primaryMappings = primaryMappings;
		this.secondaryMappings = secondaryMappings;
	}

	public NodeMappingResult(Map<String, Set<String>> primaryMappings) {
		this.primaryMappings = primaryMappings;
		// The one-map constructor sets an empty mutable map, so on this path getSecondaryMappings
		// does not return null.
		this.secondaryMappings = new HashMap<>();
	}

	public Map<String, Set<String>> getPrimaryMappings() {
		return primaryMappings;
	}

	public Map<String, Set<String>> getSecondaryMappings() {
		return secondaryMappings;
	}
}
