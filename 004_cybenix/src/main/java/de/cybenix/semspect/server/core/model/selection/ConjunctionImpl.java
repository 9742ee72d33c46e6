/*
 * Holds one ClauseSet as a conjunction, taking its equality, hashing and string form from that
 * clause set.
 */
package de.cybenix.semspect.server.core.model.selection;

import java.util.Objects;
import java.util.StringJoiner;

public class ConjunctionImpl implements Conjunction {
	private final ClauseSet conjunction;

	public ConjunctionImpl(final ClauseSet conjunction) {
		this.conjunction = conjunction;
	}

	@Override
	public ClauseSet getConjunction() {
		return conjunction;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Exact class check: a ConjunctionImpl never equals another Conjunction implementation
		// such as Conjunction.EMPTY, even if both hold equal clause sets.
		if (o == null || getClass() != o.getClass()) return false;
		final ConjunctionImpl that = (ConjunctionImpl) o;
		return Objects.equals(conjunction, that.conjunction);
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null clause set, in line with Objects.equals treating two
		// nulls as equal.
		return Objects.hashCode(conjunction);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ConjunctionImpl.class.getSimpleName() + "[", "]")
			.add("conjunction=" + conjunction)
			.toString();
	}
}
