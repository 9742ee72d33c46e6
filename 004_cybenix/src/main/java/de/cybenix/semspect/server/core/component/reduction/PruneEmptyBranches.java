/*
 * Final pipeline stage: drops empty clauses from the conjunction and from each exclusion, drops
 * exclusions left with no clauses, and replaces the whole selection by Selection.EMPTY when its
 * conjunction ends up with no clauses.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.stream.Collectors;

/**
 * Stage 6: Remove empty clauses and exclusions, an empty conjunction yields the empty selection
 */
class PruneEmptyBranches extends SimplifierBase {

    @Override
    public Selection simplifyQuery(Selection query) {
        final Conjunction conjunction = simplifyConjunction(query.conjunction());
        final SelectionCollection disjunctions = simplifyDisjunctions(query.exclusion());
        // In this case the exclusions are discarded, even though they were already simplified
        // above.
        if (conjunction.getConjunction().isEmpty()) {
            return Selection.EMPTY;
        } else {
            return Selections.selectionOf(conjunction, disjunctions);
        }
    }

    @Override
    public SelectionCollection simplifyDisjunctions(SelectionCollection disjunctions) {
        // Each exclusion is pruned before the emptiness test, so an exclusion holding only empty
        // clauses disappears.
        return Selections.selectionsOf(disjunctions.selections().stream()
                .map(this::simplifyConjunction)
                .filter(conjunction -> !conjunction.getConjunction().isEmpty())
                .collect(Collectors.toList()));
    }

    /**
     * Only filters; clauses are not rebuilt through simplifyClause, so the surviving clauses pass
     * through unchanged.
     */
    @Override
    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        return Selections.clauseSetOf(disjunction.clauses().stream()
                .filter(atoms -> !atoms.isEmpty())
                .collect(Collectors.toList()));
    }
}
