/*
 * Builds the filter predicate for graph elements, using a new MatchVisitor for each element. Every
 * visitor shares the same PatternBuilder, factory, labeler and property store, and the per-element
 * predicates are AND-combined into one.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.model.graph.Visitable;
import de.cybenix.semspect.server.neo4japp.cypher.AndPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;

import java.util.Arrays;
import java.util.Optional;

public class MatchBuilder {
	final PatternBuilder patterns;
	final CypherFactory factory;
	final CategoryLabeler graph;
	final DossierPropertyStore dossierBuilder;

	public MatchBuilder(PatternBuilder patterns,
						CypherFactory factory, CategoryLabeler graph,
						DossierPropertyStore dossierBuilder) {
		this.patterns = patterns;
		this.factory = factory;
		this.graph = graph;
		this.dossierBuilder = dossierBuilder;
	}


	/**
	 * Elements that produce no filter are dropped before combining; for example, three refs of
	 * which one yields nothing give the AND of the other two predicates.
	 */
	Optional<Predicate2> build(Visitable... refs) {
		return Arrays.stream(refs)
				.map(this::build)
				.filter(Optional::isPresent)
				.map(Optional::get)
				// Collect multiple filters on nodes into one
				.collect(AndPredicate.collector());
	}

	/**
	 * Visited state is kept in the shared PatternBuilder, not in the visitor, so a filtered node
	 * that was already handled yields an empty result here.
	 */
	Optional<Predicate2> build(Visitable node) {
		return new MatchVisitor(this).visitVisitable(node);
	}
}
