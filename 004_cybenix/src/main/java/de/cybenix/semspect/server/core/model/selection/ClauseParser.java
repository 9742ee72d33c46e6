/*
 * Turns nested string lists into a ClauseSet: each inner list of labels becomes one atom
 * collection of concepts looked up through the CategoryLabeler.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.mapping.CollectionConverter;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ClauseParser implements CollectionConverter {
	private final CategoryLabeler labeler;

	public ClauseParser(final CategoryLabeler labeler) {
		this.labeler = labeler;
	}

	public ClauseSet parse(final List<List<String>> conjunctions) {
		// Maps each label with labeler.conceptFor; an empty inner list gives the shared
		// AtomCollection.EMPTY.
		final Function<List<String>, AtomCollection> labels2Selection = labels ->
				Selections.atomCollectionOf(labels.stream()
						.map(labeler::conceptFor)
						.collect(Collectors.toList()));

		// An empty outer list gives ClauseSet.EMPTY; [["A","B"],["C"]] becomes two clauses, {A,B}
		// and {C}.
		final Function<List<List<String>>, ClauseSet> strings2Selection = clauses -> Selections.clauseSetOf(
				clauses.stream()
						.map(labels2Selection)
						.collect(Collectors.toList()));

		return strings2Selection.apply(conjunctions);
	}

	@Override
	public Object apply(final Object o) {
		// Unchecked cast: an argument that is not a List throws ClassCastException here, while
		// wrong element types fail later, when the streams read them.
		return parse((List<List<String>>) o);
	}
}
