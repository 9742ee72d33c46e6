package de.cybenix.semspect.server.core.service.exploration.category;

import de.cybenix.semspect.server.core.component.Provider;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

/**
 * Builds a category store.
 */
public interface CategoryLabelerSource extends Provider<CategoryLabeler> {

    /**
     * Gives the no-category its object count, its label and description message keys, and shows
     * it like every built category. It is not bound to any identifier here.
     */
    static void setCount(CategoryLabeler graph, long totalItems) {
        final Concept noCategory = ModelFactory.leafCategory().castTo(Concept.class);

        graph.setObjectCount(noCategory, totalItems);

        graph.addLabel(noCategory, Elements.named("category.inNoCategoryCategory.label"), null, null);
        graph.addDescription(noCategory, Elements.named("category.inNoCategoryCategory.description"), null, null);
        graph.setExcluded(noCategory, false);
        graph.setComposition(noCategory, false);
        graph.setDistributive(noCategory, false);
    }
}
