/*
 * First stage: drops empty clauses from the conjunction and from every exclusion, keeping all
 * concepts as they are.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.stream.Collectors;

/**
 * Stage 1: Remove empty clauses
 */
class RemoveEmpty extends SimplifierBase {

    @Override
    public SelectionCollection simplifyDisjunctions(SelectionCollection disjunctions) {
        return Selections.selectionsOf(disjunctions.selections().stream()
                .map(this::simplifyConjunction)
                .collect(Collectors.toList()));
    }

    @Override
    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        // Empty clauses are removed here, so only clauses emptied by stages 2 to 4 reach the
        // collapse in stage 5.
        return Selections.clauseSetOf(disjunction.clauses().stream()
                .filter(atoms -> !atoms.isEmpty())
                .map(this::simplifyClause)
                .collect(Collectors.toList()));
    }

    @Override
    public AtomCollection simplifyClause(AtomCollection clause) {
        // Returns the clause itself, skipping the per-concept rebuild of the base class.
        return clause;
    }
}
