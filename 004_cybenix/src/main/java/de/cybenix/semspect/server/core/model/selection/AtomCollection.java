/*
 * Describes one clause of a selection as a collection of concepts. Size and emptiness are derived
 * from asCollection, and the labeler-based reduction is left to implementations.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;
import java.util.stream.Stream;

public interface AtomCollection extends SelectionBase {
	/**
	 * Shared instance that Selections.atomCollectionOf returns for empty input.
	 */
	AtomCollection EMPTY = new AtomSet();

	Collection<Concept> asCollection();

	Collection<Concept> atomsFor(CategoryLabeler labeler);

	default Stream<Concept> streamConcepts() {
		return asCollection().stream();
	}

	default int size() {
		return asCollection().size();
	}

	default boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Double dispatch: the visitor's visitAtomCollection handles this node and its result is
	 * returned.
	 */
	default <T> T accept(final SelectionVisitor<T> visitor) {
		return visitor.visitAtomCollection(this);
	}

	/**
	 * Same as asCollection; the name callers use.
	 */
	default Collection<Concept> concepts() {
		return asCollection();
	}
}
