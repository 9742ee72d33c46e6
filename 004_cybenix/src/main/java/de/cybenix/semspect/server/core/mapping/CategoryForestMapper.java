/*
 * Turns a collection of root concepts into a forest of category trees. Each root, taken in natural
 * order, goes through the tree mapper, and roots for which it returns empty are dropped. The whole
 * forest is then sorted again by label at every level.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.storage.layered.category.TreeSorter;
import de.cybenix.semspect.server.core.support.ExpansionComparators;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class CategoryForestMapper implements StreamMapper<Collection<Concept>, CategoryForestDTO>
{
    private final CategoryTreeMapper treeMapper;

    CategoryForestMapper(CategoryTreeMapper treeMapper)
    {
        this.treeMapper = treeMapper;
    }

    public CategoryForestDTO toForest(Collection<Concept> roots)
    {
        // sorted() relies on Concept's natural ordering; an empty collection yields an empty
        // forest.
        CategoryForestDTO forest = roots.stream()
                .sorted()
                .map(treeMapper)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toCollection(CategoryForestDTO::new));
        // TreeSorter gets the child accessor, so nested categories are sorted with the same label
        // comparator as the top level.
        TreeSorter.sort(forest, CategoryTreeDTO::getCategories, ExpansionComparators.categoryTreeByLabel());
        return forest;
    }

    @Override
    public CategoryForestDTO apply(Collection<Concept> roots)
    {
        return toForest(roots);
    }
}
