/*
 * Keeps two multimaps that mirror each other, one from facet name to categories and one from
 * category to facet names, so links can be looked up in either direction. isRegistered,
 * getRegisteredKeys and isEmpty read only the category side, which is enough because link writes
 * both. The facet list passed to the constructor or to of is what getFacets returns, and it has no
 * bearing on the links.
 */
package de.cybenix.semspect.server.core.facet;

import de.cybenix.semspect.server.core.common.SetFactory;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.FacetName;
import de.cybenix.utils.collection.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacetRegistryImpl implements FacetRegistry {

    private final Map<FacetName, Set<Category>> setsByTarget = CollectionUtils.newMultiMap(SetFactory::new);
    private final Map<Category, Set<FacetName>> setsByKey = CollectionUtils.newMultiMap(SetFactory::new);
    private final List<Facet> facets;

    public FacetRegistryImpl(List<Facet> facets) {
        this.facets = facets;
    }

    public static FacetRegistry of(List<Facet> facets){
        return  new FacetRegistryImpl(facets);
    }

    @Override
    public boolean isRegistered(Category key) {
        return setsByKey.containsKey(key);
    }

    @Override
    public Set<Category> getRegisteredKeys() {
        return setsByKey.keySet();
    }

    @Override
    public Set<Category> getKeysFor(FacetName facetName) {
        return setsByTarget.get(facetName);
    }

    @Override
    public Set<FacetName> getFacetNamesFor(Category key) {
        return setsByKey.get(key);
    }

    @Override
    public void link(FacetName name, Category key) {
        // Dropping either call would leave one lookup direction blind to the link.
        CollectionUtils.addToMultiMap(key, name, setsByKey);
        CollectionUtils.addToMultiMap(name, key, setsByTarget);
    }

    @Override
    public boolean isEmpty() {
        return setsByKey.isEmpty();
    }

    @Override
    public List<Facet> getFacets() {
        return facets;
    }
}
