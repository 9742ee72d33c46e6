/*
 * Groups several atom collections into one selection part and derives their concepts, either all
 * of them flattened or reduced through a CategoryLabeler.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A set of atom collections (clauses).
 */
public interface ClauseSet extends SelectionBase {
	ClauseSet EMPTY = new ClauseSetImpl();

	Collection<AtomCollection> clauses();

	default Collection<Concept> atoms() {
		// Flattens into a list, so a concept present in two clauses appears twice.
		return clauses().stream()
			.map(AtomCollection::asCollection)
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
	}

	default Collection<Concept> atomsFor(CategoryLabeler parser) {
		// First reduces each clause on its own via AtomCollection.atomsFor, then unions the
		// results into a set.
		final Set<Concept> allAtoms = clauses().stream()
			.map(clause -> clause.atomsFor(parser))
			.flatMap(Collection::stream)
			.collect(Collectors.toSet());

		// Then drops any atom one of whose labels is also in the union, except labels that list
		// the atom back. If A's labels include B and both remain, A is dropped unless B's labels
		// contain A.
		return allAtoms.stream()
			.filter(atom -> parser.labelsOf(atom, FilterFactory.forRootIgnoring(parser)).stream()
				.filter(label -> !parser.labelsOf(label, FilterFactory.forRootIgnoring(parser)).contains(atom)) //Skip symmetric
				.noneMatch(allAtoms::contains))
			.collect(Collectors.toSet());
	}

	default int size() {
		return clauses().size();
	}

	default boolean isEmpty() {
		return size() == 0;
	}

    default  <T> T accept(final SelectionVisitor<T> visitor) {
        return visitor.visitClauseSet(this);
    }
}
