/*
 * Chooses which category of a set supplies a dossier's label; the default takes the smallest by
 * natural order and throws NoCategoryException when none exist.
 */
package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.exception.NoCategoryException;
import de.cybenix.semspect.server.core.model.Category2;

import java.util.Collection;

public interface LabelCategorySelector {
    Category2 selectLabelCategory(Collection<Category2> categories);

    LabelCategorySelector DEFAULT = categories -> categories.stream().sorted().findFirst().orElseThrow(NoCategoryException::new);
}
