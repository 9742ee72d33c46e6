/*
 * Provides a CategoryGraph and sets up the no-category entry in a given graph. It assigns the
 * entry the given total, saves literal label and description keys for it, and sets its marked,
 * locked and closed flags.
 */
package de.cybenix.semspect.server.core.category.graph;

import de.cybenix.semspect.server.core.category.Provider;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.NoCategory;
import de.cybenix.semspect.server.core.model.label.Labels;

public interface CategoryInitializer extends Provider<CategoryGraph> {
    static void populateNoCategory(
            CategoryGraph graph,
            Long totalItems) {
        NoCategory noCategory = ModelFactory.noCategory();

        graph.getPruned(noCategory);
        // totalItems is unboxed into a long here, so passing null throws a NullPointerException.
        graph.assign(noCategory, totalItems);

        graph.save(
                noCategory,
                Labels.literal("category.inNoCategoryCategory.label"));
        graph.save(
                noCategory,
                Labels.literal("category.inNoCategoryCategory.description"));
        graph.setMarked(noCategory, true);
        graph.setLocked(noCategory, true);
        graph.setClosed(noCategory, true);
    }
}
