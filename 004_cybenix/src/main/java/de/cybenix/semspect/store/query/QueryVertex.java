/*
 * Common base type for every vertex stored in a query network.
 */
package de.cybenix.semspect.store.query;

public abstract class QueryVertex {
}
