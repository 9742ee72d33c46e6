/*
 * Combines a conjunction to include with a collection of conjunctions to exclude, and dispatches
 * to visitSelection.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.stream.Stream;

public interface Selection extends SelectionBase {
	Selection EMPTY = Selections.empty();

	Conjunction conjunction();

	SelectionCollection exclusion();

	default <T> T accept(final SelectionVisitor<T> visitor) {
		return visitor.visitSelection(this);
	}

	/**
	 * Lists the included atoms first and then the excluded ones, without removing duplicates
	 * between the two.
	 */
	default Stream<Concept> atoms() {
		return Stream.concat(
				conjunction().atoms().stream(),
				exclusion().atoms().stream()
		);
	}
}
