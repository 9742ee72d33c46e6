package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;

/**
 * Stage 5: A clause set containing an empty clause becomes the empty clause set
 */
public class CollapseEmptyDisjunctions extends SimplifierBase {

    @Override
    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        // An empty clause is an empty disjunction, so the whole conjunction is unsatisfiable.
        // Clauses are not visited individually.
        boolean isEmpty = disjunction.clauses().stream().anyMatch(AtomCollection::isEmpty);
        if (isEmpty) {
            return ClauseSet.EMPTY;
        } else {
            return disjunction;
        }
    }
}
