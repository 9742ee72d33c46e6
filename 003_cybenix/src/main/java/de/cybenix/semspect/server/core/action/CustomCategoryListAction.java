/*
 * Returns all custom category definitions as a list sorted by the shared category comparator, read
 * inside a read-only transaction of the category store.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

public class CustomCategoryListAction implements ConfigurationAction{

    private final CategoryDefinitionSource categoryStore;

    CustomCategoryListAction(final CategoryDefinitionSource categoryStore) {
        this.categoryStore = categoryStore;
    }

    public ListDTO<CustomCategoryDefinitionDTO> buildCategoryList() {
        try (CacheTransaction transaction = categoryStore.beginTransaction(TransactionType.READ)){
            try {
                // The stream is fully collected into a new ListDTO before commit, so the returned
                // list is complete before the transaction is committed and closed.
                ListDTO<CustomCategoryDefinitionDTO> result = categoryStore.values().stream()
                    .sorted(Comparators.categoryComparator())
                    .collect(Collectors.toCollection(ListDTO::new));
                transaction.commit();
                return result;
            } catch (final Exception e) {
                transaction.rollback();
                throw e;
            }
        }
    }

    @Override
    public ListDTO<CustomCategoryDefinitionDTO> perform() {
        return buildCategoryList();
    }
}
