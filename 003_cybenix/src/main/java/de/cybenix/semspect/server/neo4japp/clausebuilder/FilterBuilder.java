/*
 * Turns the category selection of one node into a Cypher predicate over a single NodePattern,
 * walking the selection structure as a visitor. A single included category is not turned into a
 * predicate but added as a label on the node pattern itself, so building has a side effect on that
 * pattern. Excluded clauses are OR-combined and negated, and the top category becomes a test for
 * "no labels, or any label of its filtered descendants". An empty Optional means the node needs no
 * extra condition.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.NodeVisitor;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionVisitor;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.OrPredicate;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.tinylog.Logger;

class FilterBuilder implements SelectionVisitor<Optional<Predicate2>>, NodeVisitor<Optional<Predicate2>> {
	private final CypherFactory factory;
	private final NodePattern node;
	/**
	 * True while visiting an exclusion collection; it stops single categories from becoming node
	 * labels, because a negated condition cannot be expressed as a label on the pattern.
	 */
	private boolean excluding = false;
	private final CategoryLabeler graph;

	FilterBuilder(CypherFactory factory, NodePattern node, CategoryLabeler graph) {
		this.factory = factory;
		this.node = node;
		this.graph = graph;
	}

	@Override
	public Optional<Predicate2> visitSelection(Selection selector) {
		return combine(selector);
	}

	@Override
	public Optional<Predicate2> visitNode(Node2 description) {
		return description.accept(this);
	}

	@Override
	public Optional<Predicate2> visitFilteredNode(FilteredNode definition) {
		return definition.getNodeType().accept(this);
	}

	/**
	 * Links carry no category selection, so they add no condition here.
	 */
	@Override
	public Optional<Predicate2> visitLink(Link terminal) {
		return Optional.empty();
	}

	public Optional<Predicate2> combine(Selection selector) {
		var left = selector.conjunction().accept(this);
		var right = selector.exclusion().accept(this);
		// Returns whichever side is present when only one is; when both are present they are
		// AND-combined, so conjunction A with exclusion not(B) gives A AND NOT B.
		return left.isEmpty() ? right
				: right.isEmpty() ? left
				: Optional.ofNullable(factory.andPredicate(left.get(), right.get()));
	}

	@Override
	public Optional<Predicate2> visitConjunction(Conjunction clause) {
		return clause.getConjunction().accept(this);
	}

	@Override
	public Optional<Predicate2> visitSelectionCollection(SelectionCollection exclusions) {
		// The old flag is saved and restored, so a nested collection does not clear the flag that
		// an enclosing one set.
		boolean wasExcluding = excluding;
		excluding = true;
		var terms = exclusions.selections().stream().map(clause -> clause.accept(this))
				.filter(Optional::isPresent)
				.map(Optional::get)
				// or-predicate of the clause predicates
				.collect(OrPredicate.collector());
		// The clause predicates are OR-combined first and the whole is then negated, so excluding
		// B and C gives NOT(B OR C); if terms is empty, the result stays empty.
		Optional<Predicate2> result = terms.map(factory::not);
		excluding = wasExcluding;
		return result;
	}

	@Override
	public Optional<Predicate2> visitClauseSet(ClauseSet termList) {
		if (termList.clauses().isEmpty()) {
			return Optional.empty();
		}
		// And predicate of the term predicates
		var rest = termList.clauses().stream()
				.map(this::visitAtomCollection)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toList());
		// A single term is returned as it is, without an AND wrapper.
		if (rest.isEmpty()) {
			return Optional.empty();
		} else if (rest.size() == 1) {
			return Optional.of(rest.get(0));
		} else {
			return Optional.of(factory.andPredicate(rest));
		}
	}

	@Override
	public Optional<Predicate2> visitAtomCollection(AtomCollection term) {
		// Only a lone category can become a node label, and only outside an exclusion. In a
		// multi-category atom the categories are alternatives, so each one is built as a hasLabel
		// predicate and the predicates are OR-combined.
		if (term.size() == 1) {
			return buildCategory(term.asCollection().iterator().next(), !excluding);
		}
		var rest = term.asCollection().stream().map(category ->
						buildCategory(category, false))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toList());
		if (rest.isEmpty()) {
			return Optional.empty();
		} else {
			return Optional.of(factory.orPredicate(rest));
		}
	}

	@Override
	public Optional<Predicate2> visitConcept(Concept category) {
		// Concepts are reached only through buildCategory, so visiting one directly through accept
		// throws an InternalException.
		throw new InternalException();
	}

	private Optional<Predicate2> buildCategory(Concept category, boolean addIfPossible) {
		Logger.debug("Building filter statement for single category {}. Trying to add to node {}", category,
				addIfPossible);
		// Adding a label is not done for the top category, because it has no single label to add.
		if (addIfPossible && !category.isTop()) {
			// A plain category becomes a label of the node itself instead of a predicate
			String name = graph.getConcept(category.getIdentifier()).getIdentifier().asString();
			node.addLabel(name);
			return Optional.empty();
		} else {
			Predicate2 predicate;
			// The top category matches a node with no labels, or a node with any label of its
			// filtered descendants. Each descendant is built recursively with addIfPossible set to
			// false, so two descendants X and Y give hasNoLabels(n) OR n:X OR n:Y.
			if (category.isTop()) {
				var filteredNodes = graph
						.getFilteredDescendants(category,
								FilterFactory.forRootIgnoring(graph));

				if (filteredNodes.isEmpty()) {
					predicate = factory.hasNoLabels(node);
				} else {
					OrPredicate or = factory.orPredicate(Collections.singletonList(factory.hasNoLabels(node)));
					filteredNodes.stream().map(inherited ->
									buildCategory(inherited, false))
							.filter(Optional::isPresent)
							.map(Optional::get)
							.forEach(or::add);
					predicate = or;
				}
			} else {
				String name = graph.getConcept(category.getIdentifier()).getIdentifier().asString();
				predicate = factory.hasLabel(node, name);
			}
			return Optional.of(predicate);
		}
	}
}
