/*
 * Base for reduction stages. It rebuilds a selection top-down: the query into its conjunction and
 * exclusions, each conjunction into its clause set, each clause set into clauses, and each clause
 * into concepts. Every level calls the next through an overridable method, so a stage overrides
 * only the level it changes and inherits the rest. Left unchanged, the class rebuilds the same
 * structure with the same concepts.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.ClauseSet;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.ConjunctionImpl;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;

import java.util.stream.Collectors;

/**
 * Uses the selection visitor to rebuild a selection part by part
 */
class SimplifierBase implements Simplifier {

    @Override
    public Selection simplify(Selection query) {
        return simplifyQuery(query);
    }

    public Selection simplifyQuery(Selection query) {
        return Selections.selectionOf(
                simplifyConjunction(query.conjunction()),
                simplifyDisjunctions(query.exclusion()));
    }

    public Conjunction simplifyConjunction(Conjunction conjunction) {
        // Always wraps the result in a new ConjunctionImpl, so overriding simplifyDisjunction also
        // affects the conjunction of every exclusion.
        return new ConjunctionImpl(simplifyDisjunction(conjunction.getConjunction()));
    }

    public SelectionCollection simplifyDisjunctions(SelectionCollection disjunctions) {
        return Selections.selectionsOf(disjunctions.selections().stream()
                .map(this::simplifyConjunction)
                .collect(Collectors.toList()));
    }

    public ClauseSet simplifyDisjunction(ClauseSet disjunction) {
        return Selections.clauseSetOf(disjunction.clauses().stream()
                .map(this::simplifyClause)
                .collect(Collectors.toList()));
    }

    public AtomCollection simplifyClause(AtomCollection clause) {
        return Selections.atomCollectionOf(clause.asCollection().stream()
                .map(this::simplifyTerm)
                .collect(Collectors.toList()));
    }

    /**
     * Identity at the lowest level; a stage that overrides simplifyClause or any level above it
     * bypasses this.
     */
    public Concept simplifyTerm(Concept node) {
        return node;
    }
}
