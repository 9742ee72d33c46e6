/*
 * Hierarchy-based tests on clauses, used by stages 2 and 4.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Subsumption {

    /**
     * True when the node equals a concept of the clause or is a filtered descendant of one.
     */
    static boolean implies(Concept node, AtomCollection clause, CategoryLabeler hierarchy) {
        return covers(Selections.atomCollectionOf(node), clause, hierarchy);
    }

    /**
     * True when every concept of first is in second or among the filtered descendants of second's
     * concepts, so an empty first is always covered. Example: if B descends from A, {B} is covered
     * by {A}, but {B,C} is not unless C also descends from A.
     */
    static boolean covers(AtomCollection first, AtomCollection second, CategoryLabeler hierarchy) {
        final Collection<Concept> secondNodes = Stream.concat(
                second.streamConcepts(),
                second.streamConcepts()
                        .map(concept -> hierarchy.getFilteredDescendants(concept, FilterFactory.forRootIgnoring(hierarchy)))
                        .flatMap(Collection::stream)
        ).collect(Collectors.toSet());
        return secondNodes.containsAll(first.asCollection());
    }
}
