/*
 * Reads all custom categories in a read transaction, sorts them by label with the shared
 * comparator and returns them in a ListDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

/**
 * Wrapper for listing the custom categories
 *
 */
public class CustomCategoryListActionImpl implements CustomCategoryListAction {

    private final CustomCategoryStore categoryStore;

    CustomCategoryListActionImpl(CustomCategoryStore categoryStore) {
        this.categoryStore = categoryStore;
    }

    public ListDTO<CustomCategoryDefinitionDTO> loadCategories() {
        try (CacheTransaction transaction = categoryStore.start(TransactionType.READ)) {
            // The commit happens only after the sorted list has been fully collected. Any
            // exception causes an explicit rollback and is thrown again, before the outer
            // try-with-resources closes the transaction.
            try {
                ListDTO<CustomCategoryDefinitionDTO> list = categoryStore.getAll()
                        .stream()
                        .sorted(ExpansionComparators.customCategoryByLabel())
                        .collect(Collectors.toCollection(ListDTO::new));
                transaction.commit();
                return list;
            } catch (Exception e) {
                transaction.rollback();
                // Throwing the caught Exception again needs no throws clause, because the try body
                // can throw only unchecked exceptions.
                throw e;
            }
        }
    }


    @Override
    public DataTransferObject execute() {
        return loadCategories();
    }
}
