/*
 * Rebuilds the stored custom category definitions by taking them all out of the store and
 * re-creating each one through a supplied action. The create action is used when a definition
 * already has a database id, and the migrate action otherwise. Everything runs in one read-write
 * transaction: definitions are copied, removed, then reinserted one at a time over repeated
 * passes. Whatever still fails is saved back disabled with its error message. A privilege failure
 * also marks every definition broken in a second transaction before it is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.BiFunction;

import org.tinylog.Logger;

public class CategoryMigrator implements CategoryInitAction {

    private final ReportHelper config;
    private final CategoryDefinitionSource categoryStore;
    /**
     * Builders for the re-creation action. tryInsert uses createAction when the view has a
     * database id and migrateAction when it has none, always passing Text.EMPTY as the name.
     */
    private final BiFunction<CustomCategoryView, Text, CreateActionFactory> createAction;
    private final BiFunction<CustomCategoryView, Text, CreateActionFactory> migrateAction;

    CategoryMigrator(final ReportHelper config,
                     final CategoryDefinitionSource categoryStore,
                     final BiFunction<CustomCategoryView, Text, CreateActionFactory> createAction,
                     final BiFunction<CustomCategoryView, Text, CreateActionFactory> migrateAction) {
        this.config = config;
        this.categoryStore = categoryStore;
        this.createAction = createAction;
        this.migrateAction = migrateAction;
    }

    public static CategoryMigrator create(final CategoryDefinitionSource categoryStore,
                                          final BiFunction<CustomCategoryView, Text, CreateActionFactory> createAction,
                                          final BiFunction<CustomCategoryView, Text, CreateActionFactory> migrateAction,
                                          final ServiceFactory config){
        return new CategoryMigrator(config.createReportHelper(),
                categoryStore,
                createAction, migrateAction);
    }

    @Override
    public void perform() {
        Logger.info("Trying to initialize custom categories");
        try (final CacheTransaction transaction = categoryStore.beginTransaction(TransactionType.READ_WRITE)){
            try {
                // The copy is needed because the loop below removes each entry from the store. It
                // also serves as the queue of definitions still waiting to be inserted.
                final Collection<CustomCategoryDefinitionDTO> brokenCategories = new ArrayList<>(categoryStore.values());
                for (final CustomCategoryDefinitionDTO category : brokenCategories){
                    final Identifier id = ModelFactory.identifierOf(category.getId());
                    categoryStore.remove(id);
                }

                while (!brokenCategories.isEmpty() && retryBrokenCategories(brokenCategories));
                // The preceding loop ends once the queue is empty or a whole pass inserts nothing.
                // Each successful pass inserts one definition and restarts from the head, so an
                // entry that failed earlier is tried again. Example: with queue A, B, C where only
                // C succeeds at first, pass one fails A and B and inserts C, then pass two retries
                // A and B; if both fail again, they are logged here and saved as broken.
                Logger.debug("Following custom categories appear to be broken: {}", brokenCategories);
                saveBrokenCategories(brokenCategories);
                transaction.commit();
            } catch (final Throwable throwable){
                transaction.rollback();
                throw throwable;
            }
        } catch (final CustomCategoryPrivilegeException e) {
            // Runs after try-with-resources has already closed the first transaction, so
            // markAllBroken opens a fresh one.
            markAllBroken(e);
            throw e;
        }
    }

    /**
     * Tries candidates in order and stops at the first success, removing it from the queue. Each
     * failed candidate keeps the disabled flag and message that tryInsert set. Returns false only
     * when every remaining candidate failed.
     */
    private boolean retryBrokenCategories(final Collection<CustomCategoryDefinitionDTO> brokenCategories) {
        final Iterator<CustomCategoryDefinitionDTO> iterator = brokenCategories.iterator();
        while (iterator.hasNext()) {
            final CustomCategoryDefinitionDTO brokenCandidate = iterator.next();
            if (tryInsert(brokenCandidate)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private boolean tryInsert(final CustomCategoryDefinitionDTO dto) {
        try {
            // Cleared first so that a definition which failed in an earlier pass is stored clean
            // when it now succeeds.
            dto.setDisabled(false);
            dto.setErrorMessage(null);
            final CustomCategoryView declaredCategory = config.viewOf(dto);
            if (declaredCategory.getDatabaseId().isPresent()){
                createAction.apply(declaredCategory, Text.EMPTY).perform();
            } else {
                Logger.debug("Detected old data version (pre 3.16). Trying to migrate to new version.");
                migrateAction.apply(declaredCategory, Text.EMPTY).perform();
            }
            Logger.debug("Successfully inserted element next {}", dto);
            return true;
        } catch (final CustomCategoryPrivilegeException e) {
            //do not mark single categories
            throw e;
        } catch (final Throwable throwable) {
            // Any other Throwable, Errors included, counts as a failure of this one definition and
            // lets the pass continue.
            Logger.debug("Encountered error while processing {}. Error {} ", dto, throwable.getMessage());
            dto.setDisabled(true);
            dto.setErrorMessage(throwable.getMessage());
            return false;
        }
    }

    private void saveBrokenCategories(final Collection<CustomCategoryDefinitionDTO> brokenCategories) {
        for (final CustomCategoryDefinitionDTO elem : brokenCategories){
            // These checks run only with JVM assertions enabled; each remaining entry failed in
            // the last pass, so tryInsert marked it.
            assert elem.isDisabled();
            assert elem.getErrorMessage() != null;
            Logger.info("Saving broken customCategory {}", elem);
            categoryStore.save(ModelFactory.identifierOf(elem.getId()), elem);
        }
    }

    /**
     * Best effort: a failure while marking is rolled back and swallowed, so perform still rethrows
     * the original privilege exception.
     */
    private void markAllBroken(final CustomCategoryPrivilegeException e) {
        try (CacheTransaction transaction = categoryStore.beginTransaction(TransactionType.READ_WRITE)) {
            try {
                for (final CustomCategoryDefinitionDTO cat : categoryStore.values()) {
                    cat.setDisabled(true);
                    cat.setErrorMessage(e.getMessage());
                }
                transaction.commit();
            } catch (final Throwable throwable) {
                transaction.rollback();
            }
        }
    }
}
