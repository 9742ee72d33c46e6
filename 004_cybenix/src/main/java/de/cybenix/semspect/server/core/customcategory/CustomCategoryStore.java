/*
 * Extends an entry store of custom category definitions with a way to clear it and to find which
 * stored categories a definition references through its tree state.
 */
package de.cybenix.semspect.server.core.customcategory;

import de.cybenix.semspect.server.core.cache.EntryStore;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface CustomCategoryStore extends EntryStore<CustomCategoryDefinitionDTO> {
    void clear();

    /**
     * Returns the identifiers of all categories used by a {@link CustomCategoryDefinitionDTO} that are contained in this store.
     *
     * @param category The custom category.
     * @return The identifiers.
     */
    default Set<Identifier> getCategories(CustomCategoryDefinitionDTO category) {
        return collectCategories(category.getState());
    }

    /**
     * Walks the tree depth-first and pools both included and excluded category ids, the excluded
     * ones nested one level deeper; duplicates are dropped before conversion, and ids this store
     * does not contain are filtered out, so the result can be empty.
     */
    default Set<Identifier> collectCategories(TreeStateNodeDTO node) {
        return node.streamDepthFirst()
                .flatMap(n -> Stream.concat(
                        n.getCategoryIds().stream().flatMap(Collection::stream),
                        n.getExcludeCategoryIds().stream()
                                .flatMap(Collection::stream)
                                .flatMap(Collection::stream)))
                .distinct()
                .map(ModelFactory::identifierOf)
                .filter(this::contains)
                .collect(Collectors.toSet());
    }
}
