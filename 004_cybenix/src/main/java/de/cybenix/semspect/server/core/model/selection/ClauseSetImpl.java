package de.cybenix.semspect.server.core.model.selection;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Clause set kept in insertion order; each clause is an atom collection. Equality is set equality
 * over the clauses.
 */
public class ClauseSetImpl extends LinkedSet<AtomCollection> implements ClauseSet {

	@Override
	public Collection<AtomCollection> clauses() {
		return asCollection();
	}

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public String toString() {
		return stream()
			.map(AtomCollection::toString)
			.map(s -> "(" + s + ")")
			.collect(Collectors.joining(" & "));
	}
}
