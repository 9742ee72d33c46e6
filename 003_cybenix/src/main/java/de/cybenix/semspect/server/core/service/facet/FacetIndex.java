/*
 * Declares the lookup contract for facet assignments: both directions between facet values and
 * categories, a presence test, all assigned categories, adding one assignment, and the configured
 * facet list.
 */
package de.cybenix.semspect.server.core.service.facet;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.FacetValue;

import java.util.List;
import java.util.Set;

public interface FacetIndex {

    boolean hasConcept(Category2 category2);

    Set<Category2> allConcepts();

    Set<Category2> conceptsWith(FacetValue value);

    Set<FacetValue> facetsOf(Category2 category2);

    void addAssignment(FacetValue value, Category2 category2);

    boolean isEmpty();

    List<Facet> getFacets();
}
