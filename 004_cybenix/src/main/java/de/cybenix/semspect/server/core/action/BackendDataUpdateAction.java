/*
 * Deletes one custom category by id inside a read-write transaction on the category store, then
 * reports the backend data version. The category is first validated. In forced mode the element
 * check is skipped, and the saved explorations and categories that depend on the target are
 * deleted before the target. Each category removal drops the definition from the store. If the
 * definition was enabled, it is also unloaded from the labeler, and its labels and model entry are
 * removed in a separate model-access transaction. Any failure rolls back the category store
 * transaction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.service.dependency.CustomCategoryDependencyFinder;
import de.cybenix.semspect.server.core.service.dependency.ExplorationPruner;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.BackendDataVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.validation.category.ValidationBuilder;
import de.cybenix.semspect.server.core.validation.category.ValidatorFactory;
import de.cybenix.semspect.server.core.error.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.error.UnauthorizedException;
import de.cybenix.utils.transaction.TransactionType;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class BackendDataUpdateAction implements BackendDataVersionAction {

    private final Identifier categoryId;
    private final boolean forced;
    private final CategoryLabeler categoryLabeler;
    private final CustomCategoryStore categoryStore;
    private final ModelAccess<?> modelAccess;
    private final SavedExplorationStore savedExplorationStore;
    /**
     * Builds a deletion action for a saved exploration id. Used once per dependent exploration in
     * forced mode.
     */
    private final Function<Identifier, CategoryDeletionAction> savedExplorationDeleterFactory;
    /**
     * Read only after the category store transaction has closed, to fill the returned DTO.
     */
    private final Supplier<DataVersionId> backendDataSupplier;
    private final ServiceFactory serviceFactory;

    public BackendDataUpdateAction(Identifier categoryId, boolean forced, CategoryLabeler categoryLabeler, CustomCategoryStore categoryStore, ModelAccess<?> modelAccess, SavedExplorationStore savedExplorationStore, Function<Identifier, CategoryDeletionAction> savedExplorationDeleterFactory, Supplier<DataVersionId> backendDataSupplier, ServiceFactory serviceFactory) {
        this.categoryId = categoryId;
        this.forced = forced;
        this.categoryLabeler = categoryLabeler;
        this.categoryStore = categoryStore;
        this.modelAccess = modelAccess;
        this.savedExplorationStore = savedExplorationStore;
        this.savedExplorationDeleterFactory = savedExplorationDeleterFactory;
        this.backendDataSupplier = backendDataSupplier;
        this.serviceFactory = serviceFactory;
    }

    public BackendDataVersionDTO updateBackendDataVersion() {
        // One mapper is shared by the conversion below and the validator, so both read the
        // definition the same way.
        var categoryMapper = serviceFactory.createCustomCategoryMapper();

        try (var transaction = categoryStore.start(TransactionType.READ_WRITE)) {
            try {
                // The stored definition is converted before validation. In the chain that follows,
                // the element check is added only when not forced, while the id-required and node
                // checks run in either mode.
                var customCategory = categoryMapper.toCustomCategory(categoryStore.get(categoryId));
                ((ValidationBuilder) new ValidatorFactory(categoryLabeler, categoryStore, categoryMapper, savedExplorationStore, serviceFactory).builder()
                        .conditional(!forced)
                        .onTrue((Consumer<ValidationBuilder>) ValidationBuilder::withElementCheck)
                        .apply())
                        .withIdRequired()
                        .withNodeCheck()
                        .check(customCategory);

                // Dependents go first, explorations before categories, so the target is removed
                // only after everything that refers to it.
                if (forced) {
                    Logger.debug("Force enabled. Deleting all dependent categories and saved explorations.");

                    // Each dependent exploration is removed by running a fresh action from
                    // savedExplorationDeleterFactory.
                    ExplorationPruner.create(savedExplorationStore, categoryStore).findDependentExplorations(customCategory).forEach(this::deleteSavedExploration);

                    // Dependent definitions are turned into identifiers and removed through
                    // deleteCategory, the same path the target takes.
                    CustomCategoryDependencyFinder.create(categoryStore)
                            .findDependentCategories(customCategory)
                            .stream()
                            .map(CustomCategoryDefinitionDTO::getId)
                            .map(ModelFactory::identifierOf)
                            .forEach(this::deleteCategory)
                    ;
                }

                // The target itself is deleted in both forced and unforced mode.
                deleteCategory(categoryId);

                // Commits the category store changes only after every deletion has returned. The
                // model-access work inside deleteCategory is committed by its own transactions,
                // not by this one.
                transaction.commit();
            } catch (UnauthorizedException ex) {
                // A privilege failure is rolled back and rethrown as
                // CustomCategoryPrivilegeException, with the original exception passed in.
                transaction.rollback();
                throw new CustomCategoryPrivilegeException(ex);

            } catch (Throwable e) {
                // Every other failure is rolled back and rethrown unchanged.
                transaction.rollback();
                throw e;
            }
        }
        return new BackendDataVersionDTO().setBackendDataVersion(backendDataSupplier.get().asString());
    }

    /**
     * The definition returned by remove decides the path. A disabled definition needs nothing
     * beyond the store removal. Otherwise the category is unloaded, then looked up again through
     * the labeler to get the Category2 used for label and model removal.
     */
    private void deleteCategory(Identifier id) {
        Logger.debug("Deleting category with id {}", id);

        if (categoryStore.remove(id).isDisabled()) {
            Logger.debug("Removed invalid custom category with id {}", id);
        } else {
            categoryLabeler.unloadCategory(id);
            var category = categoryLabeler.findDefinition(id).getCategory();
            try (var categoryTransaction = modelAccess.start(TransactionType.READ_WRITE)) {

                try {
                    // Labels are removed before unregistering. unregister returns an entry whose
                    // key identifies the model element passed to modelAccess.remove.
                    categoryLabeler.removeLabels(category);
                    modelAccess.remove(categoryLabeler.unregister(category).getKey());
                    categoryTransaction.commit();
                } catch (Throwable e) {
                    // Rolls back only the model-access transaction and rethrows, so the caller's
                    // catch rolls back the category store as well.
                    categoryTransaction.rollback();
                    throw e;
                }
            }
            Logger.debug("Removed valid custom category with id {}", id);
        }
    }

    private void deleteSavedExploration(SavedExplorationDTO savedExploration) {
        // Logs the whole DTO, not just its id.
        Logger.debug("Deleting savedExploration with id {}", savedExploration);
        // The DTO's id is converted to an Identifier before the factory builds and runs the
        // deletion action.
        savedExplorationDeleterFactory.apply(ModelFactory.identifierOf(savedExploration.getId())).execute();
    }

    @Override
    public BackendDataVersionDTO execute() {
        return updateBackendDataVersion();
    }


}
