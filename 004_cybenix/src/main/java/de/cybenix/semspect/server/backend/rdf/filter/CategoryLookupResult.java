/*
 * Tags the outcome of a class-based label property lookup.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

public enum CategoryLookupResult {

	FOUND,
	NO_CATEGORY,
	OBJECT_ID;
}
