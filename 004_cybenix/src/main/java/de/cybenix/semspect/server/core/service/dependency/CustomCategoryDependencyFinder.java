/*
 * Lists the stored custom categories whose tree state includes or excludes a given category, using
 * CategoryReferences to match both its id and its database id. findDependentCategories only
 * forwards to findDependencies.
 */
package de.cybenix.semspect.server.core.service.dependency;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Finds the other custom categories whose state refers to a custom category.
 */
public class CustomCategoryDependencyFinder {

    private final CustomCategoryStore categoryStore;

    CustomCategoryDependencyFinder(CustomCategoryStore categoryStore) {
        this.categoryStore = categoryStore;
    }

    public static CustomCategoryDependencyFinder create(CustomCategoryStore categoryStore) {
        return new CustomCategoryDependencyFinder(categoryStore);
    }

    /**
     * The stored categories, other than the category itself, that refer to it.
     */
    public List<CustomCategoryDefinitionDTO> findDependencies(CategoryDefinition category) {
        // Holds whichever of the id and database id are present; when neither is, the set is
        // empty, refersTo returns false for every state, and the result is empty.
        Set<String> ids = CategoryReferences.idsOf(category);
        // A stored category is kept when its own id is not among ids, its state is non-null, and
        // that state refers to one of ids.
        return categoryStore.getAll().stream()
                .filter(other -> !ids.contains(other.getId()))
                .filter(other -> Objects.nonNull(other.getState()))
                .filter(other -> CategoryReferences.refersTo(other.getState(), ids))
                .collect(Collectors.toList());
    }

    public List<CustomCategoryDefinitionDTO> findDependentCategories(CategoryDefinition category) {
        return findDependencies(category);
    }
}
