/*
 * Holds a collection of conjunctions, as used for a selection's exclusions, and merges their
 * atoms.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public interface SelectionCollection extends SelectionBase {
	/**
	 * Backed by an empty list that is copied into the SelectionSet's own LinkedHashSet.
	 */
	SelectionCollection EMPTY = new SelectionSet(Collections.emptyList());

	Collection<Conjunction> selections();

	default Collection<Concept> atoms() {
		// Collects into a set, so an atom shared by several conjunctions appears once, unlike
		// ClauseSet.atoms.
		return selections().stream()
			.map(Conjunction::atoms)
			.flatMap(Collection::stream)
			.collect(Collectors.toSet());
	}

	default  <T> T accept(final SelectionVisitor<T> visitor) {
		return visitor.visitSelectionCollection(this);
	}

	/**
	 * Same as atoms; the name callers use.
	 */
	default Collection<Concept> concepts() {
		return atoms();
	}

	default Collection<Concept> getConcepts() {
		return atoms();
	}
}
