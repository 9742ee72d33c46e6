package de.cybenix.semspect.server.core.support.category;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Category index over the categories of a labeler: a concept belongs to itself; the store has
 * already resolved the categories above it. The top concept is never reported.
 */
public class LabelerCategoryIndex implements CategoryIndex {

    private final CategoryLabeler labeler;

    public LabelerCategoryIndex(CategoryLabeler labeler) {
        this.labeler = labeler;
    }

    @Override
    public Set<Concept> expandCategories(Set<Concept> concepts) {
        Set<Concept> result = new LinkedHashSet<>();
        for (Concept concept : concepts) {
            // The store reports every category an object or count belongs to, those above its
            // classes included; adding the ancestors here counted a subcategory's objects twice.
            result.add(concept);
        }
        result.removeIf(concept -> concept.getIdentifier().equals(Concept.TOP));
        return result;
    }
}
