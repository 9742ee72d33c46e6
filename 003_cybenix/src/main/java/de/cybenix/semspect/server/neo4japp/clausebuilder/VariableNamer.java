/*
 * Derives readable, unique Cypher variable names from the graph model. The start element is named
 * "out". A filtered node without a forward edge is named "root", and so is any other link. Every
 * other filtered node gets "group_" followed by a name built from its node type. Selection names
 * join category names with "_AND_" and "_OR_", keep only ASCII letters, and get a numeric suffix
 * when a name has already been given out.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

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
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VariableNamer implements SelectionVisitor<String>, NodeVisitor<String> {
	private final CategoryLabeler graph;
	private static final String OUT = "out";

	/**
	 * Every name that visitSelection hands out is recorded here for the life of the instance, so a
	 * repeated name gets a suffix.
	 */
	private final Set<String> names = CollectionUtils.newSet();
	private final Node2 start;
	private final Function<String, String> sanitizer;
	private static final String GROUP = "group";
	private static final String ROOT = "root";
	/**
	 * Caps the base name before a suffix is added, so a 600-character name is cut to its first 500
	 * characters.
	 */
	private static final int MAX_LENGTH = 500;

	VariableNamer(CategoryLabeler graph, Node2 start, Function<String, String> sanitizer) {
		this.graph = graph;
		this.start = start;
		this.sanitizer = sanitizer;
	}

	public static VariableNamer create(Node2 start, CategoryLabeler graph) {
		// Removes every run of characters that are not ASCII letters, digits included, so "my-Cat
		// 2" becomes "myCat".
		return new VariableNamer(graph, start, str -> str.replaceAll("[^A-Za-z]+", ""));
	}

	@Override
	public String visitNode(Node2 description) {
		return description.accept(this);
	}

	@Override
	public String visitFilteredNode(FilteredNode definition) {
		// The start element is recognised by identity, not by equals.
		if (start == definition) {
			return OUT;
		} else if (definition.findFirstForwardEdge().isEmpty()) {
			return ROOT;
		} else {
			// For example, a node type that selects A and B gives "group_A_AND_B".
			return GROUP + "_" + definition.getNodeType().accept(this);
		}
	}

	@Override
	public String visitLink(Link terminal) {
		if (start == terminal) {
			return OUT;
		} else {
			return ROOT;
		}
	}

	@Override
	public String visitSelection(Selection selector) {
		// Only the conjunction side is named; the exclusion does not affect the name.
		var conjunctionName = selector.conjunction().accept(this);
		var baseName = conjunctionName.substring(0, Math.min(conjunctionName.length(), MAX_LENGTH));
		// First suffixed variant of the name that is not taken yet
		var name = Stream.iterate(0, k -> k + 1)
				.map(k -> baseName + (k == 0 ? "" : "_" + k))
				.filter(s -> !names.contains(s))
				.findFirst()
				.orElseThrow(InternalException::new);
		names.add(name);
		return name;
	}

	@Override
	public String visitConjunction(Conjunction clause) {
		return clause.getConjunction().accept(this);
	}

	@Override
	public String visitSelectionCollection(SelectionCollection exclusions) {
		// Exclusions are never named, since visitSelection visits only the conjunction.
		throw new UnsupportedOperationException();
	}


	@Override
	public String visitClauseSet(ClauseSet termList) {
		return termList.clauses().stream()
				.map(this::visitAtomCollection)
				.collect(Collectors.joining("_AND_"));
	}

	@Override
	public String visitAtomCollection(AtomCollection term) {
		return term.asCollection().stream()
				.map(this::visitConcept)
				.collect(Collectors.joining("_OR_"));
	}

	@Override
	public String visitConcept(Concept category) {
		// A categorized concept is named after the first label the labeler returns and throws if
		// it has none; other concepts are named after their identifier.
		if (category.isCategorized()) {
			var name = graph.getLabels(category).stream().findFirst().orElseThrow(InternalException::new);
			return sanitize(name, "custom_category");
		} else {
			return sanitize(category.getIdentifier().asString(), "category");
		}
	}

	private String sanitize(String name, String def) {
		var s = sanitizer.apply(name);
		// Falls back to the default when sanitizing leaves nothing, so a name made only of digits
		// becomes "category" or "custom_category".
		if (s.isEmpty()) {
			return def;
		} else {
			return s;
		}
	}
}
