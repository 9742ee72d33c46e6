/*
 * Defines a resettable cache of custom category definitions that can report which of its stored
 * categories a definition refers to.
 */
package de.cybenix.semspect.server.core.service.customcategory;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.service.transactioncache.Cache;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface CategoryDefinitionSource extends Cache<CustomCategoryDefinitionDTO> {

    void reset();

    default Set<Identifier> categoriesOf(CustomCategoryDefinitionDTO dto) {
        return categoriesOf(dto.getState());
    }

    /**
     * Walks the tree depth-first and gathers the included and the excluded category ids of every
     * node. It removes duplicates and keeps only ids this cache contains, so references to
     * categories not in the cache are dropped without notice.
     */
    default Set<Identifier> categoriesOf(TreeStateNodeDTO node) {
        return node.streamDepthFirst()
                .flatMap(n -> Stream.concat(
                        n.getCategoryIds().stream().flatMap(Collection::stream),
                        n.getExcludeCategoryIds().stream().flatMap(Collection::stream).flatMap(Collection::stream)))
                .distinct()
                .map(ModelFactory::identifierOf)
                .filter(this::containsKey)
                .collect(Collectors.toSet());
    }
}
