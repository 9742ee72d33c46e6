/*
 * Converts a collection of category keys into their category definitions, looked up one by one in
 * a shared definition store and returned in the keys' natural sort order.
 */
package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class DefaultDossierCategoryConverter implements DossierCategoryConverter {

    private final Store definitions;

    DefaultDossierCategoryConverter(Store definitions) {
        this.definitions = definitions;
    }

    public List<CategoryDefinition> toCategories(Collection<Category2> categories) {
        // Sorting makes the result order independent of the input's iteration order; duplicate
        // keys in a list input are kept and yield repeated definitions.
        return categories.stream()
                .sorted()
                .map(definitions::getDefinition)
                .collect(Collectors.toList());
    }
}
