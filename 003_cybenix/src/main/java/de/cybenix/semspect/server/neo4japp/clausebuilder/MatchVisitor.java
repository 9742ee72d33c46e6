package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.description.ReferenceNode;
import de.cybenix.semspect.server.core.model.node.ReferenceVisitor;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.neo4japp.cypher.AndPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;

import java.util.Optional;
import java.util.stream.Stream;

class MatchVisitor implements ReferenceVisitor<Optional<Predicate2>> {
	final MatchBuilder builder;

	MatchVisitor(MatchBuilder builder) {
		this.builder = builder;
	}

	@Override
	public Optional<Predicate2> visit(ReferenceNode reference) {
		return reference.accept(this);
	}

	@Override
	public Optional<Predicate2> visit(Definition definition) {
		// The visited mark is kept in the shared PatternBuilder, so a definition's filter is
		// emitted at most once across all visitors.
		if (builder.patterns.isVisited(definition)) {
			return Optional.empty();
		}
		builder.patterns.markVisited(definition);
		var node = builder.patterns.nodePattern(definition);

		// May add labels to node as a side effect, in addition to returning a predicate.
		var filterBuilder = new FilterBuilder(builder.factory, node, builder.graph);

		var pred = new ObjectSelectionFilter(builder.factory)
		.buildFilter(node, builder.patterns.objectSelection(definition));

		var matchF = filterBuilder.visit(definition);

		var matchR = new FilterCypherBuilder(builder.dossierBuilder,
				builder.factory, node, null)
				.buildFilter(builder.patterns.propertyFilter(definition));

		// Operands are ordered as object selection, category filter, property filter. Absent ones
		// are dropped, and the result is empty if all are absent.
		return Stream.of(pred, matchF, matchR)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(AndPredicate.collector());
	}

	@Override
	public Optional<Predicate2> visit(TerminalNode terminal) {
		// Terminal nodes carry only an object selection filter, with no category or property
		// filter.
		var node = builder.patterns.nodePattern(terminal);
		return new ObjectSelectionFilter(builder.factory)
			.buildFilter(node, builder.patterns.objectSelection(terminal));
	}

	@Override
	public Optional<Predicate2> visit(Link link) {
		// relationshipOf throws unless the link's relationship pattern was already built.
		return new FilterCypherBuilder(builder.dossierBuilder,
							  builder.factory, builder.patterns.relationshipOf(link), null)
				.buildFilter(link.getFilter());
	}
}
