/*
 * Static builders that assemble selections from concepts, arrays, atom collections and clause
 * sets, nesting AtomSet inside ClauseSetImpl inside ConjunctionImpl inside SelectionImpl. Empty
 * input to atomCollectionOf and clauseSetOf gives the shared EMPTY instances, while the other
 * builders create fresh objects.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class Selections {

	/**
	 * Wraps the clause set as the included conjunction and pairs it with the shared empty
	 * exclusion collection.
	 */
	public static Selection selectionOf(ClauseSet clauseSet) {
		return new SelectionImpl(
				new ConjunctionImpl(clauseSet),
				SelectionCollection.EMPTY
		);
	}

	public static Selection selectionOf(ClauseSet clauseSet, ClauseSet... exclusions) {
		// Varargs form; with no exclusions the empty list is turned into a new empty SelectionSet
		// rather than SelectionCollection.EMPTY.
		return selectionOf(clauseSet, Arrays.asList(exclusions));
	}

	@SuppressWarnings("unchecked")
	public static Selection selectionOf(ClauseSet clauseSet, Collection<ClauseSet> exclusions) {
		// Each exclusion clause set becomes its own conjunction, and these are gathered into a set
		// so duplicates collapse. Collectors.toSet gives no ordering guarantee, so the input order
		// of the exclusions is not kept.
		return new SelectionImpl(
				conjunctionOf(clauseSet),
				selectionsOf(exclusions.isEmpty() ? Collections.<Conjunction>emptySet() : exclusions.stream().map(Selections::conjunctionOf).collect(Collectors.toSet()))
				);
	}

	public static SelectionCollection selectionsOf(final Collection<Conjunction> exclusions) {
		return new SelectionSet(exclusions);
	}

	public static Conjunction conjunctionOf(final ClauseSet clauseSet) {
		return new ConjunctionImpl(clauseSet);
	}

	public static Selection selectionOf(final Concept concept) {
		// Builds a one-concept selection: one clause holding one atom, with no exclusions.
		final AtomSet atomSet = new AtomSet();
		atomSet.add(concept);

		final ClauseSetImpl clauseSet = new ClauseSetImpl();
		clauseSet.add(atomSet);
		return new SelectionImpl(
				new ConjunctionImpl(clauseSet),
				SelectionCollection.EMPTY
		);
	}

	/**
	 * Puts each concept in its own single-atom clause, so clauseSetOf(A, B) gives clauses {A} and
	 * {B}; with no arguments it returns a new empty ClauseSetImpl, not ClauseSet.EMPTY.
	 */
	public static ClauseSet clauseSetOf(final Concept... categories) {
		final ClauseSetImpl clauseSet = new ClauseSetImpl();
		for (final Concept category : categories) {
			final AtomSet atomSet = new AtomSet();
			atomSet.add(category);
			clauseSet.add(atomSet);
		}
		return clauseSet;
	}

	public static AtomCollection atomCollectionOf(final Concept... categories) {
		return atomCollectionOf(Arrays.asList(categories));
	}

	public static AtomCollection atomCollectionOf(final Collection<Concept> categories) {
		// Empty input returns the shared AtomCollection.EMPTY; otherwise a fresh AtomSet is built,
		// in which repeated concepts collapse.
		if (categories.isEmpty())
			return AtomCollection.EMPTY;
		final AtomSet atomSet = new AtomSet();
		atomSet.addAll(categories);
		return atomSet;
	}

	public static ClauseSet clauseSetOf(final AtomCollection... atomCollection) {
		return clauseSetOf(Arrays.asList(atomCollection));
	}

	public static ClauseSet clauseSetOf(final Collection<AtomCollection> atomCollections) {
		// Same pattern for clause sets: the shared EMPTY on empty input, otherwise a fresh
		// ClauseSetImpl filled with the collections.
		if (atomCollections.isEmpty())
			return ClauseSet.EMPTY;
		final ClauseSetImpl clauseSet = new ClauseSetImpl();
		clauseSet.addAll(atomCollections);
		return clauseSet;
	}

	/**
	 * Creates a fresh empty clause set on each call; Selection.EMPTY is one result of this method.
	 */
	public static Selection empty() {
		final ClauseSetImpl clauseSet = new ClauseSetImpl();
		return new SelectionImpl(
				new ConjunctionImpl(clauseSet),
				SelectionCollection.EMPTY
		);
	}

	public static Selection selectionOf(final Conjunction selection, final SelectionCollection selectionCollection) {
		return new SelectionImpl(selection, selectionCollection);
	}

	/**
	 * Array form: the first index picks the clause and the second the atom, so {{A, B}, {C}} gives
	 * clauses {A,B} and {C}. The exclusions add one more level, one two-level array per excluded
	 * conjunction.
	 */
	public static Selection selectionOf(final Concept[][] selection, final Concept[][][] exclusions) {
		return selectionOf(
				conjunctionOf(selection),
				selectionsOf(exclusions)
		);
	}

	/**
	 * Unlike the collection overload, this collects into a list, so SelectionSet keeps the input
	 * order of the exclusions.
	 */
	public static SelectionCollection selectionsOf(final Concept[][][] exclusions) {
		return selectionsOf(
				Arrays.stream(exclusions)
						.map(Selections::conjunctionOf)
						.collect(Collectors.toList())
		);
	}

	/**
	 * Each inner array goes through atomCollectionOf, so an empty inner array adds the shared
	 * AtomCollection.EMPTY as a clause.
	 */
	public static Conjunction conjunctionOf(final Concept[][] conjunctions) {
		return conjunctionOf(clauseSetOf(
				Arrays.stream(conjunctions)
						.map(Selections::atomCollectionOf)
						.collect(Collectors.toList())
		));
	}
}
