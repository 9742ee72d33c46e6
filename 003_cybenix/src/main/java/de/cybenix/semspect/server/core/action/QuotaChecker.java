/*
 * Keeps the usage counter's stored counts of custom categories and saved explorations in line with
 * what the stores hold, and forwards flush and invalidate calls to it. Counts come from sizing the
 * full category or exploration lists inside read transactions and are written with setCount.
 * ActionFactory3 builds a fresh checker for each request, so no count is cached here.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.usage.UsageCounter;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.category.SavedExplorationResolver;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.transaction.TransactionType;

public class QuotaChecker {
    private final UsageCounter categoryStore;

    private final CategoryDefinitionSource categoryRepo;

    private final SavedExplorationCache explorationStore;

    /**
     * Built in create from the same exploration store and category source, and used to tell
     * whether a category is used by saved explorations.
     */
    private final SavedExplorationResolver usageChecker;


    QuotaChecker(UsageCounter categoryStore, CategoryDefinitionSource categoryRepo, SavedExplorationCache explorationStore, SavedExplorationResolver usageChecker) {
        this.categoryStore = categoryStore;
        this.categoryRepo = categoryRepo;
        this.explorationStore = explorationStore;
        this.usageChecker = usageChecker;
    }

    static QuotaChecker create(UsageCounter categoryStore, CategoryDefinitionSource categoryRepo, SavedExplorationCache explorationStore){
        return new QuotaChecker(categoryStore, categoryRepo, explorationStore, SavedExplorationResolver.create(explorationStore, categoryRepo));
    }

    public void flush(){
        categoryStore.flush();
    }

    /**
     * Stores the current count plus one for a save still to run, so with 3 explorations stored the
     * counter becomes 4.
     */
    public void incrementExplorations(){
        setCount("savedExplorations", countExplorations() + 1);
    }

    public void syncExplorationCount(){
        setCount("savedExplorations", countExplorations());
    }

    public void invalidate(String action){
        categoryStore.invalidate(action);
    }

    public void setCount(String val, int count){
        categoryStore.setCount(val, count);
    }

    public void incrementCategories(){
        setCount("customCategories", countCategories() + 1);
    }

    /**
     * After the category count is written, the exploration count is also re-synced when
     * explorations use the category.
     */
    public void syncCategoryCount(CustomCategoryView category){
        setCount("customCategories", countCategories());

        updateAfterDelete(category);
    }

    private void updateAfterDelete(CustomCategoryView id) {
        // The usage lookup runs in a read transaction on the category source, which is committed
        // once the check is done.
        try (CacheTransaction ignore = categoryRepo.beginTransaction(TransactionType.READ)) {
            if (usageChecker.hasExplorations(id)) {
                setCount("savedExplorations", countExplorations());
            }

            ignore.commit();
        }
    }

    /**
     * The commit sits in finally, so the read transaction is committed even when listing fails,
     * before try-with-resources closes it.
     */
    public int countCategories(){
        try (CacheTransaction ignore = categoryRepo.beginTransaction(TransactionType.READ)){
            try{
                return categoryRepo.allCategories().size();
            }
            finally {
                ignore.commit();
            }
        }

    }

    /**
     * Works like countCategories, but against the exploration store and its own read transaction.
     */
    public int countExplorations(){
        try (CacheTransaction ignore = explorationStore.beginTransaction(TransactionType.READ)){
            try{
                return explorationStore.allExplorations().size();
            }
            finally {
                ignore.commit();
            }
        }
    }
}
