/*
 * Fourth stage: within each clause set, drops every clause for which some other concrete clause
 * has all of its concepts inside this clause's concepts or their filtered descendants.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stage 4: Remove lines that are already subsumed by another line
 */
class RemoveSubsumedClauses extends SimplifierBase {

    private final CategoryLabeler hierarchy;

    RemoveSubsumedClauses(CategoryLabeler hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        // Zero or one clause leaves nothing to compare, so the set is returned as is.
        if (disjunction.size() <= 1) {
            return disjunction;
        }
        final Collection<AtomCollection> clauses = disjunction.clauses();
        return Selections.clauseSetOf(clauses.stream()
                .filter(line -> isSubsumed(line, clauses))
                .collect(Collectors.toList()));
    }

    /**
     * Example: for {A} and {A,B}, {A} lies within {A,B}, so {A,B} is dropped and {A} is kept.
     * Identical clauses are excluded from the comparison. An empty clause counts as concrete and
     * covers any clause, so it removes all the others.
     */
    private boolean isSubsumed(AtomCollection one, Collection<AtomCollection> clauses) {
        // true if no other concrete clause covers this clause, i.e. the clause is kept
        final Stream<AtomCollection> others = clauses.stream()
                .filter(clause -> !clause.equals(one))
                .filter(this::isConcrete);
        return others.noneMatch(other -> Subsumption.covers(other, one, hierarchy));
    }

    @Override
    public AtomCollection simplifyClause(AtomCollection line) {
        throw new ServerError();
    }

    private boolean isConcrete(AtomCollection clause) {
        return clause.streamConcepts()
                .allMatch(concept -> !hierarchy.isComposition(concept));
    }
}
