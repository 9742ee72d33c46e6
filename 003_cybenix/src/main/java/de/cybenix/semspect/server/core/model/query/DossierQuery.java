/*
 * A query builder for dossier results that holds a link, a set of properties and a definition
 * filter. properties() returns only the properties the filter accepts, and the inherited sort
 * property counts only when it is in that filtered set.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

import java.util.Set;
import java.util.stream.Collectors;

public class DossierQuery extends AbstractQueryBuilder<DossierQuery>
		implements DossierResultBuilder {

	private Link link;

	/**
	 * Null until setProperties is called; until then, properties() and getFilterRule throw a
	 * NullPointerException.
	 */
	private Set<DossierProperty> properties;

	private final DefinitionFilter filter;

	public DossierQuery(DefinitionFilter filter) {
		this.filter = filter;
	}

	/**
	 * of and create do the same thing.
	 */
	public static DossierQuery of(DefinitionFilter filter) {
		return new DossierQuery(filter);
	}

	public static DossierQuery create(DefinitionFilter filter) {
		return new DossierQuery(filter);
	}

	public static DossierQuery ofAll() {
		return new DossierQuery(DefinitionFilter.acceptAll);
	}

	@Override
	protected DossierQuery self() {
		return this;
	}

	@Override
	public Set<DossierProperty> properties() {
		// Builds a new set on every call, so changes to the result do not reach the stored
		// properties.
		return properties.stream()
				.filter(filter::acceptsProperty)
				.collect(Collectors.toSet());
	}

	@Override
	public Link getLink() {
		return link;
	}

	public DossierQuery setLink(Link link) {
		this.link = link;
		return self();
	}

	public DossierQuery setProperties(Set<DossierProperty> properties) {
		this.properties = properties;
		return self();
	}
}
