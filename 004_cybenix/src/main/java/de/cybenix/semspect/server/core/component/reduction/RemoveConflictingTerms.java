/*
 * Removes from the conjunction whatever an exclusion already rules out. Only exclusions with
 * exactly one clause count, and their clauses form singleTerms. A conjunction clause covered by
 * such a term becomes the empty clause; otherwise, each concept implying a term is dropped from
 * it. The exclusions themselves pass through unchanged.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stage 2: Remove conflicting conjuncts from the rest of the conjunction
 */
class RemoveConflictingTerms extends SimplifierBase {

    private final CategoryLabeler hierarchy;
    private final Set<AtomCollection> singleTerms;

    RemoveConflictingTerms(CategoryLabeler hierarchy, SelectionCollection node) {
        this.hierarchy = hierarchy;
        // Built once from the exclusions given to the constructor, so an instance fits only the
        // selection they came from; exclusions with several clauses are ignored.
        singleTerms = node.selections().stream()
                .map(Conjunction::getConjunction)
                .map(ClauseSet::clauses)
                .filter(clauseSets -> clauseSets.size() == 1)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }


    @Override
    public Selection simplifyQuery(Selection query) {
        return Selections.selectionOf(simplifyConjunction(query.conjunction()), query.exclusion());
    }

    @Override
    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        // The whole-clause check runs before per-concept filtering. Example: with exclusion {A}
        // and B a filtered descendant of A, clause {B} becomes empty and clause {B,C} becomes {C}.
        List<AtomCollection> simplified = disjunction.clauses().stream()
                .map(this::removeConflictingClause)
                .map(this::simplifyClause)
                .collect(Collectors.toList());
        return Selections.clauseSetOf(simplified);
    }

    @Override
    public AtomCollection simplifyClause(AtomCollection clause) {
        return Selections.atomCollectionOf(clause.asCollection().stream()
                .filter(this::isNotConflicting)
                .collect(Collectors.toList()));
    }

    private AtomCollection removeConflictingClause(AtomCollection clause) {
        if (singleTerms.stream().noneMatch(single -> Subsumption.covers(clause, single, hierarchy))) {
            return clause;
        } else {
            return AtomCollection.EMPTY;
        }
    }

    /**
     * A concept conflicts when it equals a concept of some single term or is among that concept's
     * filtered descendants.
     */
    private boolean isNotConflicting(Concept node) {
        return singleTerms.stream()
                .noneMatch(single -> Subsumption.implies(node, single, hierarchy));
    }
}
