package de.cybenix.semspect.server.core.support.category;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Category index over the category hierarchy of a labeler: a concept belongs to itself and to
 * each of its ancestors. The top concept is never reported.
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
            result.addAll(labeler.getAncestors(concept));
        }
        result.removeIf(concept -> concept.getIdentifier().equals(Concept.TOP));
        return result;
    }
}
