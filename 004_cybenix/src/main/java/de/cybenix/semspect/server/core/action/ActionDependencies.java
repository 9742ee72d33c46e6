package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import javax.annotation.Nullable;

/**
 * Holds the shared services of one database scope and wires them into the save actions that the
 * startup initializers run again for every stored custom category and saved exploration. Every
 * call builds a new action.
 */
public class ActionDependencies {
    private final CategoryLabeler categoryLabeler;
    private final RelationGraph relationGraph;
    private final DefinitionStore definitionStore;
    private final DossierViewService dossierViewService;
    private final SavedExplorationStore savedExplorations;
    private final FolderService folders;
    private final CustomCategoryStore customCategories;
    private final ModelAccess<?> modelAccess;
    private final ServiceFactory serviceFactory;

    public ActionDependencies(final CategoryLabeler categoryLabeler,
                              final RelationGraph relationGraph,
                              final DefinitionStore definitionStore,
                              final DossierViewService dossierViewService,
                              final SavedExplorationStore savedExplorations,
                              final FolderService folders,
                              final CustomCategoryStore customCategories,
                              final ModelAccess<?> modelAccess,
                              final ServiceFactory serviceFactory) {
        this.categoryLabeler = categoryLabeler;
        this.relationGraph = relationGraph;
        this.definitionStore = definitionStore;
        this.dossierViewService = dossierViewService;
        this.savedExplorations = savedExplorations;
        this.folders = folders;
        this.customCategories = customCategories;
        this.modelAccess = modelAccess;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Rebuilds a stored custom category: its id is kept, a new database id is resolved, and a
     * failure is not rolled back so that the initializer can keep the entry as broken. The data
     * version is not tracked at startup. The language keyword is not passed on.
     */
    public CustomCategoryResultAction customCategorySaveAction(final CategoryDefinition definition, final Keyword language) {
        return new CustomCategorySaveAction(definition,
                categoryLabeler,
                customCategories,
                definitionStore,
                modelAccess,
                savedExplorations,
                () -> ModelFactory.IGNORE,
                serviceFactory,
                RollbackOption.DO_NOT_ROLLBACK_ON_FAILURE, RollbackOption.CREATE_NEW_DATABASE_ID);
    }

    /**
     * The builder for categories stored in the older form; it builds the action with the same
     * arguments and options as customCategorySaveAction.
     */
    public CustomCategoryResultAction legacyCustomCategorySaveAction(final CategoryDefinition definition, final Keyword language) {
        return new CustomCategorySaveAction(definition,
                categoryLabeler,
                customCategories,
                definitionStore,
                modelAccess,
                savedExplorations,
                () -> ModelFactory.IGNORE,
                serviceFactory,
                RollbackOption.DO_NOT_ROLLBACK_ON_FAILURE, RollbackOption.CREATE_NEW_DATABASE_ID);
    }

    /**
     * Stores a saved exploration again under its own id in the given folder, passed through as
     * given (including null). A failure is not rolled back.
     */
    public SavedExplorationAction savedExplorationSaveAction(final SavedExplorationDTO exploration,
                                                 @Nullable final Identifier parentFolder,
                                                 final Keyword language) {
        return new SavedExplorationSaveAction(exploration,
                parentFolder,
                savedExplorations,
                folders,
                relationGraph,
                definitionStore,
                dossierViewService,
                serviceFactory,
                ActionOption.DO_NOT_ROLLBACK_ON_FAILURE);
    }
}
