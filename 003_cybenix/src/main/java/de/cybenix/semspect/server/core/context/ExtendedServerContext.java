/*
 * Extends ContextServices with accessors for the server's category and relation graphs, dossier
 * stores, exploration caches, folder API, counter, change detector and facet index. It also
 * re-declares two accessors it inherits. buildSummary is a default method that combines
 * getSettingsModel with getModel, through ModelFactory.userScope, into a UserScopedId, so
 * implementations only provide the parts.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.service.revision.Counter;
import de.cybenix.semspect.server.core.service.facet.FacetIndex;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.license2.LicenseInfo;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.UserIdentifier;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

public interface ExtendedServerContext extends ContextServices {
    /**
     * The result depends on both accessors, so each implementation has to supply a settings model
     * and a model before this is called.
     */
    default UserScopedId buildSummary() {
        return ModelFactory.userScope(getSettingsModel(), getModel());
    }

    UserIdentifier getSettingsModel();

    @Override
    LicenseInfo getUserService();

    /**
     * Re-declared the same way, fixing the return type to SessionManager.
     */
    @Override
    SessionManager getDatabaseService();

    CategoryGraph getExportService();

    RelationGraph getImportService();

    Store getValidationService();

    GraphDefinitionStore getQueryService2();

    ConnectionDossierBuilder getSyncService();

    SavedExplorationCache getIndexService();

    ExplorationFolderApi getNotificationService();

    CategoryDefinitionSource getRequestHandler();

    ObjectStore<?> getStoreFactory();

    Counter getRepositoryService();

    InfoDTO.StoreDTO.DetectDataChanges getDataChangeDetector();

    FacetIndex getExplorationService();
}
