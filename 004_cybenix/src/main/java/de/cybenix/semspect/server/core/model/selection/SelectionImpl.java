/*
 * Stores a selection's included conjunction and its exclusion collection, with equality, hash and
 * string form built from both parts.
 */
package de.cybenix.semspect.server.core.model.selection;

import java.util.Objects;
import java.util.StringJoiner;

public class SelectionImpl implements Selection {
	/**
	 * The included conjunction; it is returned by conjunction() and printed as "selection".
	 */
	private final Conjunction selection;
	private final SelectionCollection exclusion;

	public SelectionImpl(final Conjunction selection, final SelectionCollection exclusion) {
		this.selection = selection;
		this.exclusion = exclusion;
	}

	@Override
	public Conjunction conjunction() {
		return selection;
	}

	@Override
	public SelectionCollection exclusion() {
		return exclusion;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Exact class check, so only another SelectionImpl with an equal conjunction and equal
		// exclusions matches.
		if (o == null || getClass() != o.getClass()) return false;
		final SelectionImpl selection1 = (SelectionImpl) o;
		if (!Objects.equals(selection, selection1.selection)) return false;
		return Objects.equals(exclusion, selection1.exclusion);
	}

	@Override
	public int hashCode() {
		// Null-tolerant hash: a null part counts as 0, and the parts combine as 31 * h(selection)
		// + h(exclusion), so hashes 2 and 5 give 67.
		int result = selection != null ? selection.hashCode() : 0;
		result = 31 * result + (exclusion != null ? exclusion.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", SelectionImpl.class.getSimpleName() + "[", "]")
			.add("selection=" + selection)
			.add("exclusion=" + exclusion)
			.toString();
	}
}
