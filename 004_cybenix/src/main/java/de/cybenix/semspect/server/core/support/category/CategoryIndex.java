package de.cybenix.semspect.server.core.support.category;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Set;

/**
 * Resolves the concepts an object or relation end carries directly to all the categories it
 * belongs to, that is the concepts together with the categories above them.
 */
public interface CategoryIndex {

    Set<Concept> expandCategories(Set<Concept> concepts);

    /**
     * Same as expandCategories.
     */
    default Set<Concept> toConcepts(Set<Concept> concepts) {
        return expandCategories(concepts);
    }

    /**
     * Same as expandCategories.
     */
    default Set<Concept> categoriesOf(Set<Concept> concepts) {
        return expandCategories(concepts);
    }
}
