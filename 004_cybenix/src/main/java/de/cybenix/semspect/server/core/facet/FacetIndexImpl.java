/*
 * Builds and holds a two-way index between facet names and the concepts assigned to them. The
 * static build method reads the facets configured for a scope and drops every value the labeler
 * cannot resolve to a concept. It then adds each remaining value under its facet name; SUBTREE
 * facets also add all descendants of each value. The two maps hold the same pairs in opposite
 * directions and are written only together through addValue, while the query methods just read
 * them.
 */
package de.cybenix.semspect.server.core.facet;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.error.KeyLookupException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Resource2;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class FacetIndexImpl implements FacetIndex {

	/**
	 * valuesByFacet and facetsByValue always hold the same facet/concept pairs, one keyed by facet
	 * and one by concept, because addValue writes both in one call.
	 */
	private final Map<Resource2, Set<Concept>> valuesByFacet = CollectionUtils.newThrowingMapEmpty(KeyLookupException::new);
	private final Map<Concept, Set<Resource2>> facetsByValue = CollectionUtils.newThrowingMapEmpty(KeyLookupException::new);
	private final List<Facet> facets;

	public FacetIndexImpl(List<Facet> facets) {
		this.facets = facets;
	}

	public static FacetIndex of(List<Facet> facets) {
		return new FacetIndexImpl(facets);
	}

	public static FacetIndex build(CategoryLabeler labeler, ConfigurationLookup configLookup, ScopeIdentifier scope) {
		final List<Facet> facets = configLookup.getFacets(scope.asString());
		final FacetIndex index = FacetIndexImpl.of(facets);

		if (facets.isEmpty()) {
			Logger.debug("No facets configured.");
			return index;
		}

		// Values with no concept in the labeler are collected once for all facets, reported in one
		// sorted warning, and then skipped by every facet below.
		Set<String> unknown = facets.stream()
										   .flatMap(f -> Stream.concat(f.getValues().stream(), f.getValues().stream()))
										   .filter(value -> labeler.findConcept(ModelFactory.identifierOf(value)).isEmpty())
										   .collect(Collectors.toSet());

		if (!unknown.isEmpty()) {
			Logger.warn("Unknown facet value(s) in facets configuration file '{}'. Unknown value(s): '{}'.",
					CoreSettings.facetsConfigFilePath, unknown.stream().sorted().collect(Collectors.joining("', '")));
		}

		facets.forEach(facet -> {
			Logger.debug("Configuring facet {}", facet);
			final Resource2 name = ModelFactory.resourceOf(facet.getName());
			final var values = facet.getValues().stream().filter(value -> !unknown.contains(value));

			switch (facet.getType()) {
				case SIMPLE:
					values.map(labeler::conceptFor).forEach(concept -> index.addValue(name, concept));
					break;
				// A SUBTREE value with two descendants adds three concepts under the facet name:
				// the value itself via peek, then each descendant from getDescendants.
				case SUBTREE:
					values.map(labeler::conceptFor)
						  .peek(concept -> index.addValue(name, concept))
						  .map(labeler::getDescendants).flatMap(Collection::stream)
						  .forEach(concept -> index.addValue(name, concept));
					break;
				default:
					// Any facet type other than SIMPLE or SUBTREE aborts the whole build with a
					// ServerError.
					throw new ServerError(facet.getType());
			}
		});
		return index;
	}

	@Override
	public boolean hasValue(Concept plainValue) {
		return facetsByValue.containsKey(plainValue);
	}

	@Override
	public Set<Concept> getValues() {
		return facetsByValue.keySet();
	}

	@Override
	public Set<Concept> getValuesOf(Resource2 name) {
		return valuesByFacet.get(name);
	}

	@Override
	public Set<Resource2> getFacetsOf(Concept plainValue) {
		return facetsByValue.get(plainValue);
	}

	@Override
	public void addValue(Resource2 resource2, Concept plainValue) {
		CollectionUtils.putIntoSet(plainValue, resource2, facetsByValue);
		CollectionUtils.putIntoSet(resource2, plainValue, valuesByFacet);
	}

	@Override
	public boolean isEmpty() {
		// Reports emptiness by assigned values, not by configured facets, so a configuration whose
		// values are all unknown still yields true.
		return facetsByValue.isEmpty();
	}

	@Override
	public List<Facet> getFacets() {
		return facets;
	}
}
