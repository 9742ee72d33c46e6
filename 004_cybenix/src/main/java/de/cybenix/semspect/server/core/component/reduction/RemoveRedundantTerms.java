package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.AtomCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stage 3: Remove disjunctive terms that are already subsumed by a
 * line-mate
 */
class RemoveRedundantTerms extends SimplifierBase {

    private final CategoryLabeler hierarchy;

    RemoveRedundantTerms(CategoryLabeler hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public AtomCollection simplifyClause(AtomCollection line) {
        // Decisions are made against the full original clause, not the partly filtered stream.
        final Set<Concept> originals = CollectionUtils.copyToSet(line.asCollection());
        // Keeps nodes for which isRedundant is true; e.g. if expanding A contains B, [A, B]
        // becomes [A].
        return Selections.atomCollectionOf(line.streamConcepts()
                .filter(node -> isRedundant(node, originals))
                .collect(Collectors.toList()));
    }

    private boolean isRedundant(Concept node, Set<Concept> originals) {
        // true if the expansion of no node of the disjunction contains the node,
        // i.e. the node is kept
        return originals.stream().noneMatch(concept ->
                hierarchy.getFilteredDescendants(concept, FilterFactory.forRootIgnoring(hierarchy)).contains(node));
    }
}
