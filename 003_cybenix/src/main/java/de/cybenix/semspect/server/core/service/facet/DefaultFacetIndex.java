/*
 * Builds and holds a two-way mapping between facet values and concept categories, read from the
 * data store's facet configuration. load reads the facet list, drops values the category graph
 * cannot resolve, and records each remaining value's category, plus its subtree for SUBTREE
 * facets, under the facet's name through addAssignment. addAssignment writes both maps together,
 * so each lookup direction mirrors the other. The facet list is kept only so getFacets can hand it
 * back.
 */
package de.cybenix.semspect.server.core.service.facet;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.configuration.FacetConfigReader;
import de.cybenix.semspect.server.core.exception.NotFoundInDatabaseException;
import de.cybenix.semspect.server.core.exception.UnknownFacetTypeException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.FacetValue;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DefaultFacetIndex implements FacetIndex {

    /**
     * Keyed by facet name. Each set holds every category assigned to that name.
     */
    private final Map<FacetValue, Set<Category2>> facetToConcepts = CollectionUtils.throwingMap(NotFoundInDatabaseException::new);
    private final Map<Category2, Set<FacetValue>> conceptToFacets = CollectionUtils.throwingMap(NotFoundInDatabaseException::new);
    private final List<Facet> facets;

    public DefaultFacetIndex(List<Facet> facets) {
        this.facets = facets;
    }

    public static FacetIndex of(List<Facet> facets) {
        return new DefaultFacetIndex(facets);
    }

    /**
     * When the configuration lists no facets, this returns an index with no assignments and skips
     * the value check.
     */
    public static FacetIndex load(CategoryGraph graph, FacetConfigReader reader, DataStore dataStore) {
        var facets = reader.readFacets(dataStore.getFacetsConfig());
        var index = DefaultFacetIndex.of(facets);
        if (facets.isEmpty()) {
            Logger.debug("No facets configured.");
            return index;
        }
        // check for invalid entries
        var badValues = facets.stream().flatMap(f -> Stream.concat(f.getValues().stream(), f.getValues().stream()))
                .filter(str -> graph.forModel(str).isEmpty())
                .collect(Collectors.toSet());
        // Unknown values are reported here but do not stop loading. They are sorted so the warning
        // lists them in a fixed order.
        if (!badValues.isEmpty()) {
            Logger.warn("Unknown facet value(s) in facets configuration file '{}'. " +
                    "Unknown value(s): '{}'.", CoreSettings.facetsConfigFilePath, badValues.stream().sorted().collect(Collectors.joining("', '")));
        }
        // compute facet index
        facets.forEach(facet -> {
            Logger.debug("Configuring facet {}", facet);
            FacetValue facetName = ModelFactory.stringNamed(facet.getName());
            // Filtering against badValues means graph.categoryOf only sees values that
            // graph.forModel could resolve.
            var validValues = facet.getValues().stream().filter(value -> !badValues.contains(value));
            switch (facet.getType()) {
                case SIMPLE:
                    validValues
                            .map(graph::categoryOf)
                            .forEach(category2 -> index.addAssignment(facetName, category2));
                    break;
                // For a facet named F with value A whose subtree is {B, C}, peek assigns F to A
                // first, then the flatMap assigns F to B and C, giving F -> {A, B, C}. Because the
                // values are sets, a category reached twice is stored once.
                case SUBTREE:
                    validValues
                            .map(graph::categoryOf)
                            .peek(category2 -> index.addAssignment(facetName, category2))
                            .map(graph::subtreeOf)
                            .flatMap(Collection::stream)
                            .forEach(category2 -> index.addAssignment(facetName, category2));
                    break;
                // Throwing here aborts load. Earlier facets keep their assignments, but the partly
                // filled index is never returned.
                default:
                    throw new UnknownFacetTypeException(facet.getType());
            }
        });
        return index;
    }

    @Override
    public boolean hasConcept(Category2 category2) {
        // Tests key presence on the concept side, so a category without assignments gives false
        // without a lookup through get.
        return conceptToFacets.containsKey(category2);
    }

    @Override
    public Set<Category2> allConcepts() {
        return conceptToFacets.keySet();
    }

    @Override
    public Set<Category2> conceptsWith(FacetValue value) {
        return facetToConcepts.get(value);
    }

    @Override
    public Set<FacetValue> facetsOf(Category2 category2) {
        return conceptToFacets.get(category2);
    }

    @Override
    public void addAssignment(FacetValue value, Category2 category2) {
        CollectionUtils.addToSetValue(category2, value, conceptToFacets);
        CollectionUtils.addToSetValue(value, category2, facetToConcepts);
    }

    @Override
    public boolean isEmpty2() {
        // Stays true until the first addAssignment, since only that method fills the maps.
        return conceptToFacets.isEmpty();
    }

    @Override
    public List<Facet> getFacets() {
        // Returns the list given to the constructor, including facets whose values were all
        // rejected.
        return facets;
    }
}
