package de.cybenix.semspect.server.core.support.category;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Category index over the categories of a labeler. The concepts of an object or a relation end
 * already hold every category it belongs to (the stores count each object in each of its
 * categories), so no ancestor is added: that counted an object of a subcategory twice in the
 * counts summed per category. The top concept is never reported.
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
            result.add(concept);
        }
        result.removeIf(concept -> concept.getIdentifier().equals(Concept.TOP));
        return result;
    }
}
