/*
 * Visitor over the selection tree, with one method per node type; each node's accept calls the
 * matching method and returns its result of type T.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;

public interface SelectionVisitor<T> {
    T visitSelection(final Selection selection);

    T visitSelectionCollection(final SelectionCollection selectionCollection);
    T visitConjunction(final Conjunction conjunction);
    T visitConcept(final Concept concept);

    T visitClauseSet(final ClauseSet clauseSet);

    T visitAtomCollection(final AtomCollection atomCollection);
}
