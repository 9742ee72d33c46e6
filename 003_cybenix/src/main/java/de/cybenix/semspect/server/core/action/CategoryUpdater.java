/*
 * Rewrites one custom category and, recursively, all of its descendants inside READ_WRITE
 * transactions on the parent action's object store. For each category it removes the previously
 * stored version when that version was enabled, stores the new definition with a resolved database
 * key and rewrites its labels, then re-runs the disabled saved explorations that reference it. All
 * stores, graphs and factories come from the shared UpdateCustomCategoryAction2 parent. A failure
 * in the root category rolls back and propagates. A failure in a descendant only marks that
 * descendant disabled with the error message, and the rest of the tree continues.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.category.CategoryResolver;
import de.cybenix.semspect.server.core.category.LabelWriter;
import de.cybenix.semspect.server.core.category.SavedExplorationResolver;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import org.tinylog.Logger;

import static de.cybenix.utils.transaction.TransactionType.READ_WRITE;

class CategoryUpdater {

    /**
     * View whose definition is written. It is compared by reference with the parent's category to
     * decide whether failures propagate.
     */
    final CustomCategoryView category;

    /**
     * Previously stored definition. Its disabled flag decides whether the old entries are removed,
     * and its ids select what is removed.
     */
    final CustomCategoryDefinitionDTO dto;

    /**
     * Resolves descendant categories into views before they are updated recursively.
     */
    final ReportHelper session;

    /**
     * Owner of every store, graph and factory used here, shared by all updaters in one recursion.
     */
    final UpdateCustomCategoryAction2 parent;

    /**
     * Each updater, including every recursive child updater, creates its own ReportHelper from the
     * parent's service factory.
     */
    CategoryUpdater(UpdateCustomCategoryAction2 parent,
                    CustomCategoryView category,
                    CustomCategoryDefinitionDTO dto) {
        this.parent = parent;
        this.session = parent.context.createReportHelper();
        this.category = category;
        this.dto = dto;
    }

    /**
     * Updates and replaces a category tree.
     */
    final void updateCategoryTree() {
        // Each updater opens its own transaction, so recursive child updates run in transactions
        // nested inside this one.
        try (var tx = parent.transactionManager.beginTransaction(READ_WRITE)) {
            try {
                Logger.debug("Updating custom category {}", parent.category);

                // A disabled stored definition was not kept in the graph and store as an active
                // entry here, so only the new version is added; an enabled one is removed first so
                // that the old entries do not remain next to the new ones.
                if (dto.isDisabled()) {
                    Logger.debug("Stored custom category is disabled. Adding the category");
                } else {
                    Logger.debug("Stored custom category is enabled. Deleting old custom category and updating new");
                    removeStoredCategory();
                }
                storeCategory();

                // recursively update all child categories
                var resolver = CategoryResolver.of(parent.definitionSource);
                // Each descendant gets its own updater with its current DTO as the stored
                // definition. A failing child is disabled rather than rethrown, so siblings and
                // this category still finish and commit.
                resolver.getDescendants(category)
                        .stream()
                        .map(session::resolve)
                        //update each child category
                        .forEach(child ->
                                new CategoryUpdater(parent, child, child.getDto())
                                        .updateCategoryTree());

                // retrieve and update all saved explorations of the category
                SavedExplorationResolver.create(parent.changeTracker,
                        parent.definitionSource)
                        .findExplorations(category)
                        .forEach(this::updateSavedExploration);

                // Reached only if storing, every child update and the exploration re-runs did not
                // throw out of this block.
                tx.commit();
            } catch (Throwable e) {
                // Reference comparison: only the exact view the action was built with counts as
                // the root. For it the whole transaction is rolled back and the error reaches
                // updateCategory; any other category is recorded as disabled and not committed
                // here.
                if (category == parent.category) {
                    tx.rollback();
                    throw e;
                } else {
                    disableWithError(e);
                }
            }
        }
    }

    /**
     * The ids come from the stored definition, not from the new view, so the old node and key are
     * removed even if the new definition carries different ids.
     */
    private void removeStoredCategory() {
        // delete the stored category from the graph and from the store
        var id = ModelFactory.identifierOf(dto.getId());
        var databaseId = ModelFactory.identifierOf(dto.getDatabaseId());
        // The graph node and key are dropped from the scoped graph before the stored object is
        // deleted from the object store under the same database id.
        parent.scopedCategories.removeNode(id);
        parent.scopedCategories.removeKey(databaseId);
        parent.transactionManager.delete(databaseId);
    }

    /**
     * The local dto shadows the field and is the new view's DTO, not the stored definition.
     */
    private void storeCategory() {
        // store the new updated custom category
        var storedId = parent.transactionManager.resolveKey(category);
        var dto = category.getDto();
        // The key resolved for the new view is written onto the DTO before it is put, so the saved
        // definition refers to the current stored object.
        dto.setDatabaseId(storedId);

        // Storing re-enables a previously disabled definition and clears its error message;
        // disableWithError may set both again if a later step fails for a child.
        if (dto.isDisabled()) {
            dto.setDisabled(false);
            dto.setErrorMessage(null);
        }
        // Keyed by the category id; a view without an id throws MissingValueException, which is
        // handled like any other failure by updateCategoryTree.
        parent.definitionSource.put(category.getId().orElseThrow(MissingValueException::new), dto);
        // The version is read after the key has been resolved and is written together with the
        // labels into the scoped graph.
        var version = parent.transactionManager.versionOf(category);
        LabelWriter.create(parent.scopedCategories, parent.schemaRepository).write(category, version);
    }

    /**
     * Stores the child's current definition with the disabled flag and the exception message, so
     * the failure is visible in the definition source. The exception itself is swallowed.
     */
    private void disableWithError(Throwable e) {
        var updatedDto = category.getDto()
                .setDisabled(true)
                .setErrorMessage(e.getMessage());
        parent.definitionSource.put(category.getId().orElseThrow(MissingValueException::new),
                updatedDto);
    }

    /**
     * Only explorations that are already disabled are retried; enabled ones are left as they are.
     */
    private void updateSavedExploration(SavedExplorationDTO dto) {
        // Skip non disabled explorations
        if (!dto.isDisabled()) {
            return;
        }

        try {
            Logger.debug("Trying to update saved exploration. {}", dto);
            // The flags are cleared before execute so the action sees an enabled exploration. On
            // failure, the catch below puts the disabled flag and the new error message back on
            // the same DTO.
            dto.setDisabled(false);
            dto.setErrorMessage(null);
            parent.explorationActionFactory.apply(dto).execute();
            Logger.debug("Successfully updated {}", dto);
        } catch (Throwable e) {
            Logger.debug("Was not able to update {} . " +
                    "Reason: {} . Setting to disabled.", dto, e);
            dto.setDisabled(true);
            dto.setErrorMessage(e.getMessage());
        }
    }

}
