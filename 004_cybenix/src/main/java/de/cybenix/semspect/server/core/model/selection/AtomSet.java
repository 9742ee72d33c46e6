/*
 * Stores a clause's concepts in insertion order and reduces them, through a CategoryLabeler, to
 * the labels they all share that no other shared label reaches through labelsOf.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AtomSet extends LinkedSet<Concept> implements AtomCollection {

	public Collection<Concept> atomsFor(CategoryLabeler labeler) {
		// For each atom, collects all its labels under the forRootIgnoring filter and adds the
		// atom itself, giving one set per atom.
		final List<Set<Concept>> clauses = asCollection().stream()
			.map(atom -> {
				Set<Concept> labeled = new HashSet<>(labeler.allLabelsOf(atom, FilterFactory.forRootIgnoring(labeler)));
				labeled.add(atom);
				return labeled;
			})
			.collect(Collectors.toList());

		// Intersects the per-atom sets, starting from a copy of the first and retaining each later
		// one: sets {A,X,Y} and {B,X,Y} give {X,Y}. An empty clause makes clauses.get(0) throw
		// IndexOutOfBoundsException.
		final Set<Concept> labels = clauses.stream()
			.skip(1)
			.collect(
				() -> new HashSet<>(clauses.get(0)),
				Set::retainAll,
				Set::retainAll
			);

		// Keeps a common label only if none of its labels is also common, ignoring labels that
		// list it back. With {X,Y} where labelsOf(X) = {Y} and labelsOf(Y) = {}, X is dropped and
		// Y kept; if labelsOf(Y) also held X, both would be kept.
		return labels.stream()
			.filter(label -> labeler.labelsOf(label, FilterFactory.forRootIgnoring(labeler)).stream()
				.filter(para -> !labeler.labelsOf(para, FilterFactory.forRootIgnoring(labeler)).contains(label)) //Skip parallel
				.noneMatch(labels::contains))
			.collect(Collectors.toSet());
	}

	@Override
	public Stream<Concept> streamConcepts() {
		return asCollection().stream();
	}

	@Override
	public String toString() {
		return stream()
			.map(Concept::toString)
			.map(s -> "(" + s + ")")
			.collect(Collectors.joining(" | "));
	}
}
