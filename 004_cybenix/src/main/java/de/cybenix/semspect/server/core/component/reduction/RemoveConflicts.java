/*
 * Adapts RemoveConflictingTerms to the Simplifier contract by building a fresh instance on each
 * call from the incoming selection's exclusions, since those exclusions define which conjunction
 * terms conflict.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.model.selection.Selection;

/**
 * Stage 2: Remove conflicting conjuncts from the rest of the conjunction
 */
class RemoveConflicts implements Simplifier {

    private final CategoryLabeler hierarchy;

    RemoveConflicts(CategoryLabeler hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public Selection simplify(Selection query) {
        return new RemoveConflictingTerms(hierarchy, query.exclusion())
                .simplifyQuery(query);
    }
}
