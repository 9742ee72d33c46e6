package de.cybenix.semspect.store.exploration.predecessor;

public enum PredecessorApproach {

	/**
	 * Consumes connections in sorted order, grouping them as they arrive.
	 */
	SORTED_ITERATION,
	
	/**
	 * Collects all distinct pairs in a hash set first, then counts them.
	 */
	HASH_SET,
	
	/**
	 * Choose a suitable approach depending on the estimated size of the
	 * predecessor result.
	 */
	DYNAMICALLY_DETERMINED
}
