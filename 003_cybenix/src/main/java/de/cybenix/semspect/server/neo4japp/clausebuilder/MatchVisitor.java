/*
 * Computes the filter predicate for one graph element. For a filtered node it combines the
 * object-selection, category and property filters; for a link it uses only the object-selection
 * filter; for an edge it uses only the property filter on its relationship pattern.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Visitable;
import de.cybenix.semspect.server.core.model.graph.Visitor;
import de.cybenix.semspect.server.neo4japp.cypher.AndPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;

import java.util.Optional;
import java.util.stream.Stream;

class MatchVisitor implements Visitor<Optional<Predicate2>> {
	final MatchBuilder builder;

	MatchVisitor(MatchBuilder builder) {
		this.builder = builder;
	}

	@Override
	public Optional<Predicate2> visitVisitable(Visitable reference) {
		return reference.accept(this);
	}

	@Override
	public Optional<Predicate2> visitFilteredNode(FilteredNode definition) {
		// Each filtered node is filtered only once per PatternBuilder, so the same conditions are
		// not emitted twice when a node is reached again.
		if (builder.patterns.isVisited(definition)) {
			return Optional.empty();
		}
		builder.patterns.markVisited(definition);
		var node = builder.patterns.nodePattern(definition);

		// FilterBuilder may add labels to this node pattern while it builds the category filter,
		// so part of that filter can end up as labels rather than as a predicate.
		var filterBuilder = new FilterBuilder(builder.factory, node, builder.graph);

		var selectionFilter = new ObjectSelectionFilter(builder.factory)
		.buildFilter(node, builder.patterns.infoOf(definition));

		var categoryFilter = filterBuilder.visitFilteredNode(definition);

		var propertyFilter = new FilterCypherBuilder(builder.dossierBuilder,
				builder.factory, node, null)
				.createFilters(builder.patterns.restrictedFiltersOf(definition));

		// Absent parts are skipped and the remaining ones are AND-combined; if a node has only a
		// category filter, that filter is returned on its own.
		return Stream.of(selectionFilter, categoryFilter, propertyFilter)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(AndPredicate.collector());
	}

	@Override
	public Optional<Predicate2> visitLink(Link terminal) {
		var node = builder.patterns.nodePattern(terminal);
		return new ObjectSelectionFilter(builder.factory)
			.buildFilter(node, builder.patterns.infoOf(terminal));
	}

	@Override
	public Optional<Predicate2> visitEdge(Edge link) {
		// relationshipOf throws an InternalException unless relationship() has already built a
		// pattern for this edge, so relationships must be created before edges are matched.
		return new FilterCypherBuilder(builder.dossierBuilder,
							  builder.factory, builder.patterns.relationshipOf(link), null)
				.createFilter(link.getPropertyFilter());
	}
}
