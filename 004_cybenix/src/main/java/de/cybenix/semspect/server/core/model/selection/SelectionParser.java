/*
 * Parses nested label lists into a Conjunction by delegating to ClauseParser and wrapping the
 * resulting clause set.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.mapping.CollectionConverter;

import java.util.List;

public class SelectionParser implements CollectionConverter {
	private final ClauseParser clauseParser;

	public SelectionParser(final ClauseParser clauseParser) {
		this.clauseParser = clauseParser;
	}

	public Conjunction parse(final List<List<String>> clauses) {
		final ClauseSet cnf = clauseParser.parse(clauses);
		// Empty input maps to the shared Conjunction.EMPTY instead of a ConjunctionImpl around an
		// empty clause set.
		if (cnf.isEmpty())
			return Conjunction.EMPTY;
		return new ConjunctionImpl(cnf);
	}

	@Override
	public Object apply(final Object o) {
		return parse((List<List<String>>) o);
	}
}
