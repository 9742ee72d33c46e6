/*
 * A category term for an intersection of its items, computed in a category graph. For each item,
 * intersect takes its reachable ancestors plus the item itself and intersects these sets across
 * all items. It then drops members that another member of the intersection appears beneath, one
 * way only, in the graph's inheritedWith relation. The false-filtered closure is used for each
 * graph lookup.
 */
package de.cybenix.semspect.server.core.model.term;

import de.cybenix.semspect.server.core.service.registry.closure.ClosureFactory;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.model.Category2;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class IntersectingQuery extends AbstractTerm<Category2> implements CategoryTerm {

	@Override
	public Collection<Category2> intersect(CategoryGraph graph) {
		// Builds one set per item: its reachable ancestors under the false-filtered closure, plus
		// the item itself, so every item is in its own set.
		List<Set<Category2>> superclassesList = items().stream()
		                                               .map(concept -> {
			                                               final
			                                               Set<Category2>
					                                               superClasses =
					                                               graph.reachableAncestors(
							                                               concept,
							                                               ClosureFactory.falseFilteredClosure(graph));
			                                               // Adds into the set that reachableAncestors
			                                               // returned, so that set must be modifiable.
			                                               superClasses.add(
					                                               concept);
			                                               return superClasses;
		                                               })
		                                               .collect(Collectors.toList());
		// Starts from a copy of the first set and retains each later one; for example, {A,B,C} and
		// {B,C,D} give {B,C}. With no items, get(0) throws an IndexOutOfBoundsException.
		Set<Category2> meetSet = superclassesList.stream()
		                                             .skip(1)
		                                             .collect(
				                                             () -> new HashSet<>(
						                                             superclassesList.get(
								                                             0)),
				                                             Set::retainAll,
				                                             Set::retainAll
		                                             );

		// An element X is dropped when some Y in graph.inheritedWith(X) is also in the
		// intersection and inheritedWith(Y) does not contain X. If each contains the other,
		// neither removes the other. For example, with {B,C}, where inheritedWith(B) holds C but
		// inheritedWith(C) lacks B, B is dropped and {C} remains.
		return meetSet.stream()
		              .filter(setElement -> graph.inheritedWith(
				              setElement,
				              ClosureFactory.falseFilteredClosure(graph))
		                                         .stream()
		                                         .filter(interModelSuperElement -> !graph
				                                         .inheritedWith(
						                                         interModelSuperElement,
						                                         ClosureFactory.falseFilteredClosure(
								                                         graph))
				                                         .contains(setElement))
		                                         .noneMatch(meetSet::contains))
		              .collect(Collectors.toSet());
	}

	@Override
	public Stream<Category2> categoryStream() {
		return items().stream();
	}

	@Override
	public String toString() {
		// Wraps each streamed element's text in parentheses and joins them with " | ", for example
		// (A) | (B).
		return stream()
				.map(Object::toString)
				.map(s -> "(" + s + ")")
				.collect(Collectors.joining(" | "));
	}
}
