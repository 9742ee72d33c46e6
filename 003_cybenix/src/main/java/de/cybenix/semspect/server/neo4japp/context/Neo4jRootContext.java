/*
 * Context that joins one Neo4j user context to the models and stores built for its graph: the
 * category labeler, the relation graph, the definition and property stores, saved explorations,
 * folders, custom categories, the facet index, model access, server settings and the data-change
 * detection mode. Callers get an instance only through create, since the constructor is private.
 * create passes each argument unchanged to the constructor, which hands them all to
 * ServiceContext. The class adds no fields and no behaviour of its own, so what the context does
 * with these values is decided by ServiceContext and the SharedServiceContext contract.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.context.ServiceContext;
import de.cybenix.semspect.server.core.context.SharedServiceContext;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

/**
 * Shared context of one Neo4j graph and user, holding the models and stores built at
 * initialization. Every session context of the graph is built on it.
 */
public class Neo4jRootContext extends ServiceContext
        implements SharedServiceContext {

    /**
     * Private, so create is the only way to build an instance. Adding a dependency means changing
     * this signature, create and the superclass call together, and keeping one parameter order
     * across all three.
     */
    private Neo4jRootContext(Neo4jUserContext parentContext,
                             RootScope rootScope,
                             CategoryLabeler categoryLabeler,
                             RelationGraph relationGraph,
                             DefinitionStore definitionStore,
                             DossierViewService dossierViewService,
                             DossierPropertyStore propertyStore,
                             SavedExplorationStore savedExplorations,
                             FolderService folderService,
                             CustomCategoryStore customCategories,
                             FacetIndex facetIndex,
                             ModelAccess<?> modelAccess,
                             ServerSettings serverSettings,
                             InfoDTO.StoreDTO.DetectDataChanges detectDataChanges) {
        // The arguments follow the superclass parameter order.
        super(parentContext, rootScope, categoryLabeler, relationGraph, definitionStore, dossierViewService,
                propertyStore, savedExplorations, folderService, customCategories, facetIndex, modelAccess,
                serverSettings, detectDataChanges);
    }

    /**
     * Static factory with no checks of its own: every argument, null or not, is passed on as
     * given.
     */
    public static Neo4jRootContext create(Neo4jUserContext parentContext,
                                          RootScope rootScope,
                                          CategoryLabeler categoryLabeler,
                                          RelationGraph relationGraph,
                                          DefinitionStore definitionStore,
                                          DossierViewService dossierViewService,
                                          DossierPropertyStore propertyStore,
                                          SavedExplorationStore savedExplorations,
                                          FolderService folderService,
                                          CustomCategoryStore customCategories,
                                          FacetIndex facetIndex,
                                          ModelAccess<?> modelAccess,
                                          ServerSettings serverSettings,
                                          InfoDTO.StoreDTO.DetectDataChanges detectDataChanges) {
        // The argument order must match the constructor above. parentContext, the Neo4jUserContext
        // given as parent, always comes first.
        return new Neo4jRootContext(parentContext, rootScope, categoryLabeler, relationGraph, definitionStore,
                dossierViewService, propertyStore, savedExplorations, folderService, customCategories, facetIndex,
                modelAccess, serverSettings, detectDataChanges);
    }
}
