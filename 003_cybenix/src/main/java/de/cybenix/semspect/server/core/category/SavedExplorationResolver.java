/*
 * Finds the saved explorations relevant to a custom category: those whose state's categories
 * include the category itself or any category its CategoryResolver traversal reaches. create
 * fetches all saved explorations once. It binds them to a closure that maps each exploration to
 * the categories of its state, giving a lookup index. Later lookups use that snapshot, while the
 * category traversal reads the source afresh each time.
 */
package de.cybenix.semspect.server.core.category;

import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.persistence.exploration.SavedExplorationStore;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.service.closure.Closure;
import de.cybenix.semspect.server.core.service.closure.Closures;
import de.cybenix.semspect.server.core.service.closure.Lookup;
import de.cybenix.utils.transaction.TransactionType;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class SavedExplorationResolver {

    private final Lookup<SavedExplorationDTO, CustomCategoryDefinitionDTO> explorationIndex;

    private static final Function<CustomCategoryDefinitionDTO, Identifier> toUnit =
            dto -> ModelFactory.identifierOf(dto.getId());

    private final CategoryResolver categoryResolver;

    private SavedExplorationResolver(
            Lookup<SavedExplorationDTO, CustomCategoryDefinitionDTO> explorationIndex,
            CategoryResolver categoryResolver) {
        this.explorationIndex = explorationIndex;
        this.categoryResolver = categoryResolver;
    }

    public static SavedExplorationResolver create(SavedExplorationStore cache, CategoryDefinitionSource source) {

        final Closure<SavedExplorationDTO, CustomCategoryDefinitionDTO> closure = Closures.of(
                Set::contains,
                savedExploration -> source.categoriesOf(savedExploration.getState()),
                toUnit
        );

        // Stays null if fetching fails; the error is only logged and the transaction is still
        // committed.
        Collection<SavedExplorationDTO> explorations = null;
        try(final CacheTransaction tx =
                    cache.begin(TransactionType.READ_WRITE)) {
            try {
                explorations = cache.fetchAll();
            } catch (Throwable t) {
                Logger.error("Could not fetch saved explorations. {}", t);
            }
            tx.commit();
        }

        return new SavedExplorationResolver(
                closure.bind(explorations),
                CategoryResolver.of(source));

    }


    public List<SavedExplorationDTO> findExplorations(CustomCategoryView view) {
        // May throw CyclicCategoryException when the categories form a cycle.
        final List<CustomCategoryDefinitionDTO> list = categoryResolver.getAncestors(view);
        // The view's own category is looked up too, after the ones reached from it.
        list.add(view.getDto());
        // An exploration found for several categories appears once, at its first position in the
        // list order.
        return list.stream()
                .map(explorationIndex::lookup)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    public boolean hasExplorations(CustomCategoryView view) {
        // Builds the full list only to test whether it is empty.
        return ! findExplorations(view).isEmpty();
    }

}
