/*
 * Declares a two-way registry between facet names and categories, where link pairs a name with a
 * category and lookups run in either direction, alongside a list of facet configurations.
 */
package de.cybenix.semspect.server.core.facet;

import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.FacetName;

import java.util.List;
import java.util.Set;

public interface FacetRegistry {

    boolean isRegistered(Category key);

    Set<Category> getRegisteredKeys();

    Set<Category> getKeysFor(FacetName facetName);

    Set<FacetName> getFacetNamesFor(Category key);

    void link(FacetName name, Category key);

    boolean isEmpty();

    List<Facet> getFacets();
}
