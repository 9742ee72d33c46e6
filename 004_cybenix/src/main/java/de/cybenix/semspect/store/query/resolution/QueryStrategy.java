/*
 * Names three ways of resolving a query; no behaviour is attached here.
 */
package de.cybenix.semspect.store.query.resolution;

public enum QueryStrategy {

	DYNAMICALLY_DETERMINED,
	QUERY_PER_INDIVIDUAL,
	INDEX_ITERATION;
}
