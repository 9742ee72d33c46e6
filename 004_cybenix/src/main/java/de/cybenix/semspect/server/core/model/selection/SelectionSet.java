/*
 * Implements SelectionCollection over its own insertion-ordered set of conjunctions.
 */
package de.cybenix.semspect.server.core.model.selection;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.StringJoiner;

public class SelectionSet implements SelectionCollection {
	private final LinkedHashSet<Conjunction> selections;

	public SelectionSet(Collection<Conjunction> c) {
		// Copies the input into a LinkedHashSet, so later changes to the caller's collection do
		// not reach it, duplicates collapse by Conjunction equality and first-seen order is kept.
		// A null argument throws NullPointerException.
		this.selections = new LinkedHashSet<>(c);
	}

	@Override
	public Collection<Conjunction> selections() {
		return selections;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final SelectionSet that = (SelectionSet) o;
		// LinkedHashSet equality is set equality, so two SelectionSets holding the same
		// conjunctions in a different order are equal.
		return Objects.equals(selections, that.selections);
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the set in a one-element array, giving 31 plus the set's hash code.
		return Objects.hash(selections);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", SelectionSet.class.getSimpleName() + "[", "]")
			.add("selections=" + selections)
			.toString();
	}
}
