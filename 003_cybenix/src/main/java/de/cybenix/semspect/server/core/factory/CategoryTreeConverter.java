/*
 * Converts one Category2 into an optional CategoryTreeDTO by letting the category accept a
 * CategoryTreeVisitor built around this converter. The converter holds the text store, the
 * category graph and a map from categories to trees, all visible to code in this package. It can
 * be passed as a function, which is how the forest converter uses it.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.PropertyDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CategoryTreeConverter implements DtoConverter {
    final Store textProvider;
    final CategoryGraph categoryLookup;
    final Map<Category2, CategoryTreeDTO> cache = CollectionUtils.newMap();

    CategoryTreeConverter(Store textProvider, CategoryGraph categoryLookup) {
        this.textProvider = textProvider;
        this.categoryLookup = categoryLookup;
    }

    /**
     * The category's accept picks the visitor method, and the result is whatever Optional the
     * visitor returns; the visitor receives this converter, so it can reach the fields above.
     */
    public Optional<CategoryTreeDTO> toCategoryTree(Category2 category) {
        return category.accept(new CategoryTreeVisitor(this));
    }

    /**
     * Sorts with the store-aware property comparator, then fills each PropertyDTO's label and
     * description from the definition's name and description in the store.
     */
    private List<PropertyDTO> convertProperties(Stream<PropertyDefinition> stream) {
        return stream.sorted(Comparators.propertyOrder(textProvider))
                .map(propertyDef -> new PropertyDTO().setId(propertyDef.getId()).setLabel(textProvider.getDefinitionName(propertyDef)).setDescription(textProvider.getDefinitionDescription(propertyDef)))
                .collect(Collectors.toList());
    }

    @Override
    public Object apply(Object o) {
        // Any argument that is not a Category2 fails with ClassCastException.
        return toCategoryTree((Category2) o);
    }
}
