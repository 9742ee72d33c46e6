/*
 * Builds concrete action objects from a fixed set of collaborators handed in once through the
 * constructor. Each call creates a new action and passes it the stores it needs, so the factory
 * keeps no per-call state and only relays its fields. Both category methods return a
 * CreateCustomCategoryActionImpl, and the exploration method returns a SaveExplorationAction.
 * Every action built here gets the DO_NOT_ROLLBACK_ON_FAILURE option of its own option type.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.store.ObjectStore;

import javax.annotation.Nullable;

public class ActionFactoryImpl implements ActionFactory {
    /**
     * Category graph handed to both category actions; the exploration action receives
     * migrationAccess instead.
     */
    private final CategoryGraph databaseAccess;
    /**
     * Used only by newExplorationAction.
     */
    private final RelationGraph migrationAccess;
    private final Store idAccess;
    private final GraphDefinitionStore nodeAccess;
    private final SavedExplorationCache explorationStore;
    /**
     * Used only by newExplorationAction, where it is passed on as the folder API of the saved
     * exploration.
     */
    private final ExplorationFolderApi lockProvider;
    private final CategoryDefinitionSource categoryStore;
    private final ObjectStore<?> factoryCache;
    private final ServiceFactory config;

    public ActionFactoryImpl(final CategoryGraph databaseAccess,
                             final RelationGraph migrationAccess,
                             final Store idAccess,
                             final GraphDefinitionStore nodeAccess,
                             final SavedExplorationCache explorationStore,
                             final ExplorationFolderApi lockProvider,
                             final CategoryDefinitionSource categoryStore,
                             final ObjectStore<?> factoryCache,
                             final ServiceFactory config) {
        this.databaseAccess = databaseAccess;
        this.migrationAccess = migrationAccess;
        this.idAccess = idAccess;
        this.nodeAccess = nodeAccess;
        this.explorationStore = explorationStore;
        this.lockProvider = lockProvider;
        this.categoryStore = categoryStore;
        this.factoryCache = factoryCache;
        this.config = config;
    }

    @Override
    public CreateActionFactory newDatabaseAction(final CustomCategoryView declaredCategory,
                                                 final Text categoryName) {
        // Arguments are positional, so their order must match the CreateCustomCategoryActionImpl
        // constructor. The supplier lambda returns the same ModelFactory.IGNORE constant on every
        // call, and the two trailing CategoryCreationOption values come last.
        return new CreateCustomCategoryActionImpl(declaredCategory,
            databaseAccess,
            categoryStore,
            idAccess,
            factoryCache,
            explorationStore,
            () -> ModelFactory.IGNORE,
            config,
            CategoryCreationOption.DO_NOT_ROLLBACK_ON_FAILURE, CategoryCreationOption.CREATE_NEW_DATABASE_ID
        );
    }

    @Override
    public CreateActionFactory newMigrationAction(final CustomCategoryView declaredCategory, final Text categoryName) {
        // Builds an action with the same collaborators, supplier and options as newDatabaseAction,
        // so both methods produce actions configured the same way.
        return new CreateCustomCategoryActionImpl(declaredCategory,
            databaseAccess,
            categoryStore,
            idAccess,
            factoryCache,
            explorationStore,
            () -> ModelFactory.IGNORE,
            config,
            CategoryCreationOption.DO_NOT_ROLLBACK_ON_FAILURE, CategoryCreationOption.CREATE_NEW_DATABASE_ID);
    }

    @Override
    public SavedExplorationAction newExplorationAction(final SavedExplorationDTO exploration,
                                                       @Nullable final Identifier oldParent,
                                                       final Text structuredContent) {
        // Passes the nullable oldParent straight through, so SaveExplorationAction has to accept
        // null there. It also receives explorationStore, the same cache given to the category
        // actions.
        return new SaveExplorationAction(exploration,
            oldParent,
            explorationStore,
            lockProvider,
            migrationAccess,
            idAccess,
            nodeAccess,
            config,
            ExplorationSaveOption.DO_NOT_ROLLBACK_ON_FAILURE);

    }
}
