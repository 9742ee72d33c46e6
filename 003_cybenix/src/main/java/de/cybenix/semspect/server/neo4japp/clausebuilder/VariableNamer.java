package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.description.NodeVisitor;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.term.CategoryExclusions;
import de.cybenix.semspect.server.core.model.term.CategoryTerm;
import de.cybenix.semspect.server.core.model.term.CategoryTermList;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.selection.SelectorVisitor;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Derives readable variable names from node descriptions. Names produced for selectors are unique
 * within one instance.
 */
public class VariableNamer implements SelectorVisitor<String>, NodeVisitor<String> {
	private final CategoryGraph graph;
	private static final String OUT = "out";

	private final Set<String> names = CollectionUtils.newSet();
	private final Node2 start;
	private final Function<String, String> sanitizer;
	private static final String GROUP = "group";
	private static final String ROOT = "root";
	/**
	 * Base names are cut to this length before any numeric suffix is added.
	 */
	private static final int MAX_LENGTH = 500;

	VariableNamer(CategoryGraph graph, Node2 start, Function<String, String> sanitizer) {
		this.graph = graph;
		this.start = start;
		this.sanitizer = sanitizer;
	}

	public static VariableNamer create(Node2 start, CategoryGraph graph) {
		// Drops everything except ASCII letters, digits and underscores included. For example,
		// "my_Type2" becomes "myType".
		return new VariableNamer(graph, start, str -> str.replaceAll("[^A-Za-z]+", ""));
	}

	@Override
	public String visit(Node2 description) {
		return description.accept(this);
	}

	@Override
	public String visit(Definition definition) {
		// Identity comparison, so only the exact start object is named "out".
		if (start == definition) {
			return OUT;
		} else if (definition.isRoot()) {
			return ROOT;
		} else {
			// For example, a nested definition whose node names "Person" gives "group_Person".
			return GROUP + "_" + definition.node().accept(this);
		}
	}

	@Override
	public String visit(TerminalNode terminal) {
		if (start == terminal) {
			return OUT;
		} else {
			return ROOT;
		}
	}

	@Override
	public String visit(Selector selector) {
		var i_left = selector.left().accept(this);
		var felder = i_left.substring(0, Math.min(i_left.length(), MAX_LENGTH));
		// First suffixed variant of the name that is not taken yet
		var name = Stream.iterate(0, k -> k + 1)
				.map(k -> felder + (k == 0 ? "" : "_" + k))
				.filter(s -> !names.contains(s))
				.findFirst()
				.orElseThrow(InternalException::new);
		// Registered so the next selector with the same base name gets a suffix.
		names.add(name);
		return name;
	}

	@Override
	public String visit(CategoryClause clause) {
		return clause.getConjunction().accept(this);
	}

	@Override
	public String visit(CategoryExclusions exclusions) {
		// Exclusions have no name form.
		throw new UnsupportedOperationException();
	}


	@Override
	public String visit(CategoryTermList termList) {
		// For example, terms "A" and "B_OR_C" give "A_AND_B_OR_C". An empty term list gives "".
		return termList.terms().stream()
				.map(this::visit)
				.collect(Collectors.joining("_AND_"));
	}

	@Override
	public String visit(CategoryTerm term) {
		return term.categories().stream()
				.map(this::visit)
				.collect(Collectors.joining("_OR_"));
	}

	@Override
	public String visit(Category2 category) {
		if (category.isUncategorized()) {
			// Uses the first pruned name. An uncategorized category with no pruned name is an
			// internal error.
			var name = graph.getPruned(category).stream().findFirst().orElseThrow(InternalException::new);
			return sanitize(name, "custom_category");
		} else {
			return sanitize(category.getId().getName(), "category");
		}
	}

	/**
	 * Falls back to the default when sanitizing leaves nothing. For example, a name made only of
	 * digits becomes "category".
	 */
	private String sanitize(String name, String def) {
		var s = sanitizer.apply(name);
		if (s.isEmpty()) {
			return def;
		} else {
			return s;
		}
	}
}
