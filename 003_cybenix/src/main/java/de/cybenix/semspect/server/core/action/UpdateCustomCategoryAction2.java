/*
 * Validates a changed custom category and, when it differs from the stored definition, rewrites it
 * and its descendant tree. A rule chain checks the view inside a READ_WRITE transaction on the
 * definition source. Then the stored definition is loaded and compared. An unchanged definition is
 * committed and returned as is. Otherwise CategoryUpdater stores the category, updates descendants
 * and re-runs saved explorations, using the package-private fields of this action as shared state.
 * execute additionally stamps the result with the current backend data version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.DelegatingStorage;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.exception.CustomCategoryPrivilegeException;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.UnauthorizedException;
import de.cybenix.semspect.server.core.factory.ReportHelper;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.validation.rules.RuleChainBuilder;
import de.cybenix.semspect.server.core.validation.rules.RuleFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.util.function.Function;
import java.util.function.Supplier;

import org.tinylog.Logger;

import static de.cybenix.utils.transaction.TransactionType.READ_WRITE;

/**
 * Update a custom category.
 */
public class UpdateCustomCategoryAction2 implements CustomCategoryAction {

    /**
     * Root of the update. CategoryUpdater compares against this exact reference to decide whether
     * a failure aborts the whole update.
     */
    final CustomCategoryView category;

    /**
     * When true, the relation check in the rule chain is switched off; it is passed inverted to
     * setRelationCheck.
     */
    private final boolean validateOnly;

    /**
     * Unscoped graph, used only by the validation rules.
     */
    private final CategoryGraph categories;

    /**
     * Scoped wrapper over the category graph. All graph writes by CategoryUpdater, that is node
     * and key removal and label writing, go through it.
     */
    final CategoryGraph scopedCategories;

    final CategoryDefinitionSource definitionSource;

    /**
     * Object store that resolves database keys and versions, deletes old entries and provides the
     * per-category transactions.
     */
    final ObjectStore<?> transactionManager;

    final Store schemaRepository;

    final SavedExplorationCache changeTracker;

    private final Supplier<DataVersionId> backendVersionSupplier;

    /**
     * Builds the action that re-executes a disabled saved exploration after its category has
     * changed.
     */
    final Function<SavedExplorationDTO, SavedExplorationAction2> explorationActionFactory;

    final ServiceFactory context;

    /**
     * Constructor
     *
     * @param category                   View of the category to be updated.
     * @param validateOnly               flag that disables the relation check when set
     * @param categories                 Backend category graph.
     * @param definitionSource           Source of the stored category definitions.
     * @param transactionManager         Store of the categories
     * @param schemaRepository           Store passed to the label writer
     * @param changeTracker              Repository for saved explorations
     * @param backendVersionSupplier     Supplier for the version of the backend
     * @param explorationActionFactory   Factory for saved exploration actions
     * @param context                    Factory for all backend services
     */
    public UpdateCustomCategoryAction2(CustomCategoryView category,
                                       boolean validateOnly,
                                      CategoryGraph categories,
                                      CategoryDefinitionSource definitionSource,
                                      ObjectStore<?> transactionManager,
                                      Store schemaRepository,
                                      SavedExplorationCache changeTracker,
                                      Supplier<DataVersionId> backendVersionSupplier,
                                      Function<SavedExplorationDTO, SavedExplorationAction2> explorationActionFactory,
                                      ServiceFactory context) {
        this.category = category;
        this.validateOnly = validateOnly;
        this.categories = categories;
        // The scoped wrapper is created once per action, so every updater in the recursion writes
        // through the same instance.
        this.scopedCategories = DelegatingStorage.scoped(categories);
        this.definitionSource = definitionSource;
        this.transactionManager = transactionManager;
        this.schemaRepository = schemaRepository;
        this.changeTracker = changeTracker;
        this.backendVersionSupplier = backendVersionSupplier;
        this.explorationActionFactory = explorationActionFactory;
        this.context = context;
    }

    /**
     * Updates the custom category and sets the backend data version on the resulting definition.
     *
     * @return updated definition
     */
    public CustomCategoryDefinitionDTO updateBackendDataVersion() {
        // The version is fetched after the update has finished and is set on whichever DTO
        // updateCategory returns, including the unchanged stored definition.
        return updateCategory().setBackendDataVersion(
                backendVersionSupplier.get().getVersion());
    }

    /**
     * Validates and updates the custom category.
     *
     * @return updated custom category definition
     */
    public CustomCategoryDefinitionDTO updateCategory() {
        // The session is handed only to the rule factory; CategoryUpdater creates its own.
        ReportHelper session = context.createReportHelper();

        // The outer transaction on the definition source spans validation, the comparison and the
        // whole tree update, so the object-store transactions of CategoryUpdater run nested inside
        // it.
        try (var tx = definitionSource.beginTransaction(READ_WRITE)) {
            try {
                // The rule chain runs first and needs the category id via withCategory, so a view
                // without an id fails here with MissingValueException. Loading and writing below
                // happen only after check has returned.
                Logger.debug("Test validity of custom category definition {}", category);

                // check validity of the custom category definition
                new RuleFactory(categories, definitionSource, session, changeTracker,
                        context)
                        .chainBuilder()
                        .withId()
                        .withDeletion()
                        .withUnsetState()
                        .withUniqueLabel()
                        .withPredefined()
                        .withCustomDefinition()
                        .withDisabledCategories()
                        .withCategory(category.getId().orElseThrow(MissingValueException::new))
                        .withRelationCheck()
                        .setRelationCheck(!validateOnly)
                        .configure(RuleChainBuilder::withReferences)
                        .withoutCategories()
                        .withDependencies()
                        .withCycles()
                        .check(category);
                DossierActions.checkRootContained(category);

                // retrieve the stored definition
                var id = category.getId().orElseThrow(MissingValueException::new);
                // The loaded definition is compared with the view's DTO by equals. If they are
                // equal, the early return commits without touching the graph or the object store
                // and returns the stored object instead of the view's DTO.
                var storedDossier = definitionSource.loadDefinition(id);
                // check if any changes
                if (storedDossier.equals(category.getDto())) {
                    Logger.debug("Nothing changed ... nothing to do.");
                    tx.commit();
                    return storedDossier;
                }

                // update custom category tree
                new CategoryUpdater(this, category, storedDossier).updateCategoryTree();

                // Reached only when the tree update returned. Failures of the root category are
                // rethrown by CategoryUpdater and end up in the catch blocks below.
                tx.commit();
            } catch (UnauthorizedException e) {
                // Authorization failures are rolled back and converted into the privilege
                // exception; every other throwable is rolled back and rethrown unchanged.
                tx.rollback();
                throw new CustomCategoryPrivilegeException(e);
            } catch (Throwable e) {
                tx.rollback();
                throw e;
            }

            // Returns the view's DTO, which storeCategory has updated with the resolved database
            // id and re-enabled.
            return category.getDto();
        }
    }

    @Override
    public DataTransferObject execute() {
        // Execution always goes through the version-stamping path.
        return updateBackendDataVersion();
    }

}
