/*
 * Turns a collection of Category2 values into a CategoryForestDTO by running each one through a
 * CategoryTreeConverter and keeping the trees that come back. The forest is a collection built
 * with its no-argument constructor, and TreeSorter reorders it before it is returned.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.category.graph.TreeSorter;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryForestDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class CategoryForestConverter implements DtoConverter {
    private final CategoryTreeConverter treeConverter;

    CategoryForestConverter(CategoryTreeConverter treeConverter) {
        this.treeConverter = treeConverter;
    }

    public CategoryForestDTO toCategoryForest(Collection<Category2> categories) {
        // Categories enter in natural order. Any category whose tree conversion returns an empty
        // Optional is dropped, so the forest can hold fewer trees than the input has categories.
        final CategoryForestDTO forest = categories.stream()
                .sorted()
                .map(treeConverter)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toCollection(CategoryForestDTO::new));
        // Reorders the collected trees with the tree-order comparator, using getCategories to
        // reach nested trees.
        TreeSorter.sortTree(forest, CategoryTreeDTO::getCategories, Comparators.treeOrder());
        return forest;
    }

    @Override
    public Object apply(Object o) {
        return toCategoryForest((Collection<Category2>) o);
    }
}
