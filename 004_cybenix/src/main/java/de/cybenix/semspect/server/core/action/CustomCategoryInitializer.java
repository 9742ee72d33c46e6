/*
 * Rebuilds every stored custom category at start-up inside one read-write cache transaction. All
 * entries are copied out and removed from the store, then each is re-inserted by running a builder
 * action chosen by whether it has a database id. Failed entries are retried in further passes as
 * long as the previous pass inserted something, and whatever still fails is stored back disabled
 * with its last error. A privilege exception rolls the transaction back, marks every stored entry
 * disabled in a second transaction and is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.error.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.mapping.CustomCategoryMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BiFunction;

import org.tinylog.Logger;

public class CustomCategoryInitializer implements Initializer
{

    private final CustomCategoryMapper converter;
    private final CustomCategoryStore store;
    /**
     * Runs the insert for categories that carry a database id; the legacy builder below handles
     * those without one.
     */
    private final BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> customCategoryBuilder;

    private final BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> legacyCategoryBuilder;

    CustomCategoryInitializer(
            CustomCategoryMapper converter,
            CustomCategoryStore store,
            BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> customCategoryBuilder,
            BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> legacyCategoryBuilder
    )
    {
        this.converter = converter;
        this.store = store;
        this.customCategoryBuilder = customCategoryBuilder;
        this.legacyCategoryBuilder = legacyCategoryBuilder;

    }

    public static CustomCategoryInitializer create(
            CustomCategoryStore store,
            BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> customCategoryBuilder,
            BiFunction<CategoryDefinition, Keyword, CustomCategoryResultAction> legacyCategoryBuilder,
            ServiceFactory serviceFactory
    )
    {

        return new CustomCategoryInitializer(
                serviceFactory.createCustomCategoryMapper(),
                store,
                customCategoryBuilder,
                legacyCategoryBuilder
        );
    }

    @Override
    public void initialize()
    {
        Logger.info("Trying to initialize custom categories");
        try (CacheTransaction transaction = store.start(TransactionType.READ_WRITE))
        {
            try
            {
                // the old entries are deleted first, they are inserted again below:
                Collection<CustomCategoryDefinitionDTO> brokenCategories = new ArrayList<>(
                        store.getAll());

                // The list is a copy, so removing entries from the store does not change what is
                // iterated; it also serves as the working list of entries still to insert.
                brokenCategories.forEach(customCategoryDefinitionDTO -> {
                    var id = ModelFactory.identifierOf(customCategoryDefinitionDTO.getId());
                    store.remove(id);
                });

                // Each pass inserts at most one entry. Example: with [A, B, C] where only C
                // succeeds at first, pass one tries A, B and C and drops C, then pass two retries
                // A and B; the loop stops when the list is empty or a pass inserts nothing.
                boolean hadProgress = true;
                while (!brokenCategories.isEmpty() && hadProgress)
                {
                    hadProgress = repairAny(brokenCategories);
                }
                Logger.debug("Following custom categories appear to be broken: {}",
                        brokenCategories);
                // The entries left here failed in their last attempt and carry that attempt's
                // disabled flag and error message.
                saveBroken(brokenCategories);
                transaction.commit();
            }
            catch (Throwable e)
            {
                // Any throwable, including a privilege exception thrown out of repair, undoes the
                // whole transaction before it is rethrown.
                transaction.rollback();
                throw e;
            }
        }
        catch (CustomCategoryPrivilegeException exception)
        {
            // Runs after the first transaction has been rolled back and closed; the disabling uses
            // a fresh transaction, and the original exception still propagates.
            disableAll(exception);
            throw exception;
        }
    }


    /**
     * Tries entries in list order and stops at the first success, removing it through the
     * iterator; returns false only when every remaining entry failed.
     */
    private boolean repairAny(Collection<CustomCategoryDefinitionDTO> erroneousCategories)
    {
        for (var iterator = erroneousCategories.iterator(); iterator.hasNext(); )
        {
            var category = iterator.next();
            boolean couldBeRepaired = repair(category);
            if (couldBeRepaired)
            {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private boolean repair(CustomCategoryDefinitionDTO category)
    {
        try
        {
            // Clears the flags set by a failed earlier pass, so a successful retry inserts the
            // entry enabled and without an error.
            category.setDisabled(false);
            category.setErrorMessage(null);
            CategoryDefinition customCategory = converter.toCustomCategory(category);
            if (customCategory.getDatabaseId().isPresent())
                customCategoryBuilder.apply(
                        customCategory,
                        Keyword.EMPTY
                ).execute();
            else
            {
                Logger.debug("Detected old data version (pre 3.16). Trying to migrate to new version.");
                legacyCategoryBuilder.apply(customCategory,
                        Keyword.EMPTY
                ).execute();
            }

            Logger.debug("Successfully inserted element next {}", category);
            return true;
        }
        catch (CustomCategoryPrivilegeException exception)
        {
            // A privilege problem is not a per-entry failure: it is rethrown so initialize aborts
            // instead of marking only this entry broken.
            throw exception;
        }
        catch (Throwable exception)
        {
            Logger.debug("Encountered error while processing {}. Error {} ", category, exception.getMessage());
            // Any other failure marks this entry disabled with the exception's message and reports
            // no progress for it.
            category.setDisabled(true);
            category.setErrorMessage(exception.getMessage());
            return false;
        }
    }

    private void saveBroken(Collection<CustomCategoryDefinitionDTO> brokenCustomCategories)
    {

        for (CustomCategoryDefinitionDTO category : brokenCustomCategories)
        {
            // The asserts check the flags set by the failure branch of repair; they run only when
            // assertions are enabled.
            assert category.isDisabled();
            assert category.getErrorMessage() != null;
            Logger.info("Saving broken customCategory {}", category);
            var id = ModelFactory.identifierOf(category.getId());
            store.put(id, category);
        }
    }

    // disables all stored categories with the message of the given exception:
    private void disableAll(CustomCategoryPrivilegeException exception)
    {
        // The changes are made on the DTOs that getAll returns; a failure here is rolled back and
        // swallowed, so the caller still receives the privilege exception from initialize.
        try (CacheTransaction transaction = store.start(TransactionType.READ_WRITE))
        {
            try
            {
                for (CustomCategoryDefinitionDTO node : store.getAll())
                {
                    node.setDisabled(true);
                    node.setErrorMessage(exception.getMessage());
                }
                transaction.commit();
            }
            catch (Throwable e)
            {
                transaction.rollback();
            }
        }
    }


}
