package de.cybenix.semspect.server.core.service.dependency;

import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * The category ids a tree state refers to, included or excluded, and the ids under which a custom
 * category can be referred to (its id and its database id).
 */
final class CategoryReferences {

    private CategoryReferences() {
    }

    static Set<String> idsOf(CategoryDefinition category) {
        return Stream.of(category.getId(), category.getDatabaseId())
                .flatMap(java.util.Optional::stream)
                .map(Identifier::asString)
                .collect(Collectors.toSet());
    }

    /**
     * A missing state refers to nothing.
     */
    static boolean refersTo(@Nullable TreeStateNodeDTO state, Set<String> categoryIds) {
        if (state == null || categoryIds.isEmpty()) {
            return false;
        }
        return state.streamDepthFirst()
                .flatMap(node -> Stream.concat(
                        node.getCategoryIds().stream().flatMap(Collection::stream),
                        node.getExcludeCategoryIds().stream().flatMap(Collection::stream).flatMap(Collection::stream)))
                .anyMatch(categoryIds::contains);
    }
}
