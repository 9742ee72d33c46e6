/*
 * Declares the conversion of category keys into an ordered list of category definitions used when
 * building dossier specs.
 */
package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;

import java.util.Collection;
import java.util.List;

public interface DossierCategoryConverter {
    List<CategoryDefinition> toCategories(Collection<Category2> categories);
}
