/*
 * Marker for filters that can appear as elements of an AndFilter.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

public interface FilterTerm extends PropertyFilter {
}
