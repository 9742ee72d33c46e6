/*
 * Builds the shared root-level service context for one RDF database. The factory passes every
 * store and service unchanged to ServiceContext and also keeps the RdfUserContext parent, so the
 * database can be reached later. Request-level contexts such as RdfServerContext hold this object
 * and delegate their store lookup and shared settings to it.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.context.ServiceContext;
import de.cybenix.semspect.server.core.context.SharedServiceContext;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

public class RdfRootContext extends ServiceContext
      implements SharedServiceContext {

   /**
    * Kept with its RdfUserContext type so that getStore can call getDatabase on it.
    */
   private final RdfUserContext parentContext;

   /**
    * Private, so callers go through create, which forwards its arguments in the same order.
    */
   private RdfRootContext(RdfUserContext parentContext,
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
         ModelAccess<?> modelAccess, ServerSettings serverSettings,
         InfoDTO.StoreDTO.DetectDataChanges detectDataChanges
   ) {
      // All fourteen arguments, the parent included, go to ServiceContext in the order they were
      // received.
      super(parentContext, rootScope, categoryLabeler, relationGraph,
            definitionStore, dossierViewService, propertyStore,
            savedExplorations, folderService, customCategories, facetIndex,
            modelAccess, serverSettings, detectDataChanges);
      // The same parent object that was handed to the superclass.
      this.parentContext = parentContext;
   }

   /**
    * categoryLabeler is the CategoryLabeler handed to the superclass as its category labeler.
    */
   public static RdfRootContext create(RdfUserContext parentContext,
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
         ModelAccess<?> modelAccess, ServerSettings serverSettings,
         InfoDTO.StoreDTO.DetectDataChanges detectDataChanges
   ) {
      // Builds a new context on every call; nothing is cached or reused here.
      return new RdfRootContext(parentContext, rootScope,
            categoryLabeler, relationGraph, definitionStore,
            dossierViewService, propertyStore, savedExplorations, folderService,
            customCategories, facetIndex,
            modelAccess, serverSettings, detectDataChanges);
   }

   /**
    * Asks the parent for its database on every call instead of holding a DatabaseContext, so the
    * result is whatever the parent returns at that moment.
    */
   public DatabaseContext getStore() {
      return parentContext.getDatabase();
   }
}
