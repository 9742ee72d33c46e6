/*
 * Names the seven exploration strategies that can be selected.
 */
package de.cybenix.semspect.store.exploration.strategy;

public enum ExplorationMode {

	ROARING_BITMAPS_PER_CLASS, SORTED_ITERATION_PER_CLASS, INDIVIDUAL_QUERIES_PER_CLASS, INDIVIDUAL_QUERIES,
	ROARING_BITMAPS, DYNAMICALLY_DETERMINED_PER_CLASS, DYNAMICALLY_DETERMINED;

}
