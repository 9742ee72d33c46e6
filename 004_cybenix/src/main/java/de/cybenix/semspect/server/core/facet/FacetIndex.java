package de.cybenix.semspect.server.core.facet;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Resource2;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;

import java.util.List;
import java.util.Set;

/**
 * All facets that exist and all values that were already assigned to one of them.
 */
public interface FacetIndex {

	boolean hasValue(Concept plainValue);

	Set<Concept> getValues();

	Set<Concept> getValuesOf(Resource2 name);

	/**
	 * Inverse of getValuesOf: the facets that a concept was added to.
	 */
	Set<Resource2> getFacetsOf(Concept plainValue);

	/**
	 * Records the value under the facet, so it can be looked up both by facet and by value.
	 */
	void addValue(Resource2 resource2, Concept plainValue);

	boolean isEmpty();

	List<Facet> getFacets();
}
