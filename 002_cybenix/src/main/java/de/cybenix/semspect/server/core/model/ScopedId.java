/*
 * Scope part of composite ids. The default scope is detected by equals against
 * FacetFactory.DEFAULT_SCOPE.
 */
package de.cybenix.semspect.server.core.model;

public interface ScopedId extends  Category2{
	default boolean isDefaultScope() {
		return equals( FacetFactory.DEFAULT_SCOPE);
	}
}
