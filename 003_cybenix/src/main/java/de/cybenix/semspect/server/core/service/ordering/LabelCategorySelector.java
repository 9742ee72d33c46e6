package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.exception.NoCategoryException;
import de.cybenix.semspect.server.core.model.Category;

import java.util.Collection;

public interface LabelCategorySelector {
    Category selectLabelCategory(Collection<Category> categories);

    /**
     * Picks the smallest category in natural order. Throws NoCategoryException when the collection
     * is empty.
     */
    LabelCategorySelector DEFAULT = categories -> categories.stream().sorted().findFirst().orElseThrow(NoCategoryException::new);
}
