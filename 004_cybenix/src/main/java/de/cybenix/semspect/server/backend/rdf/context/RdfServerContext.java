/*
 * Per-request service context for an RDF store, wrapping a shared RdfRootContext. The store,
 * folder service, server settings, revision slot, change-detection flag, folders, backend type and
 * key mapper all come from the root. The create methods build request-level services from the
 * store, the root's shared stores and the session parameters: object limit, language and frontend
 * data version. The superclass decides when each create method runs, and some of the services
 * built here receive others through accessors such as dossierFieldService() and dossierRenderer().
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.service.ConnectionDossierQuery;
import de.cybenix.semspect.server.backend.rdf.service.DossierSearchService;
import de.cybenix.semspect.server.backend.rdf.service.ExplorationIriProvider;
import de.cybenix.semspect.server.backend.rdf.service.DataChangeDetector;
import de.cybenix.semspect.server.backend.rdf.service.RdfDescriptionService;
import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationService;
import de.cybenix.semspect.server.backend.rdf.service.RdfQueryRenderer;
import de.cybenix.semspect.server.backend.rdf.service.RdfTransactionStore;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.version.VersionProvider;
import de.cybenix.semspect.server.core.context.AbstractServiceContext;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class RdfServerContext extends AbstractServiceContext
      implements RequestContext {

   /**
    * The same root passed to the superclass, kept with its RdfRootContext type so its RDF-specific
    * getStore can be called.
    */
   private final RdfRootContext rootContext;

   public RdfServerContext(OperationContext operationContext,
         RdfRootContext rootContext,
         SessionParameters sessionParameters,
         ExecutorService executorService) {
      super(operationContext, rootContext, sessionParameters, executorService);
      this.rootContext = rootContext;
   }

   /**
    * The argument order differs from the constructor's: the root comes last here but second there,
    * so keep the two in step when changing either.
    */
   public static RdfServerContext create(OperationContext operationContext,
         SessionParameters sessionParameters,
         ExecutorService executorService,
         RdfRootContext rootContext) {
      return new RdfServerContext(operationContext, rootContext,
            sessionParameters, executorService);
   }

   /**
    * Resolved on every call through the root to its parent user context; never held in this class.
    */
   public DatabaseContext getStore() {
      return rootContext.getStore();
   }

   /**
    * Always an empty, immutable set; calling add on it throws UnsupportedOperationException.
    */
   @Override
   public Set<Locator> getExcludedNodes() {
      return Set.of();
   }

   /**
    * Both createDossierFieldService and createDossierRenderer call this. Each call makes its own
    * create call, and nothing is cached in this class.
    */
   protected RdfDescriptionService createDescriptionService() {
      return RdfDescriptionService.create(
            getStore(),
            categoryLabeler(),
            definitionStore(),
            dossierPropertyStore(),
            sessionParameters().getMaxObjects(),
            sessionParameters().getLanguage()
      );
   }

   /**
    * The provider is tied to the session language, so each request context builds its own.
    */
   @Override
   protected VersionProvider createVersionProvider() {
      return ExplorationIriProvider.of(getStore(),
            sessionParameters().getLanguage());
   }

   /**
    * The description service built here through createDescriptionService belongs to the field
    * service alone and is separate from the one createDossierRenderer builds.
    */
   @Override
   protected DossierFieldService createDossierFieldService() {
      return DossierSearchService.create(
            getStore(),
            categoryLabeler(),
            dossierPropertyStore(),
            createDescriptionService(),
            sessionParameters().getMaxObjects()
      );
   }

   /**
    * Unlike the description service, this lookup also receives the root's relation graph, limited
    * by the session's object limit.
    */
   @Override
   protected ConnectionLookup createConnectionLookup() {
      return ConnectionDossierQuery.create(getStore(), dossierPropertyStore(),
            categoryLabeler(), relationGraph(),
            sessionParameters().getMaxObjects());
   }

   /**
    * Passes the ENABLED constant instead of getDetectDataChanges(), together with the root's
    * revision slot, the revision store and the frontend data version read from the session through
    * getOrThrow.
    */
   @Override
   protected RevisionTracker createRevisionTracker() {
      return DataChangeDetector.detectChanges(
            InfoDTO.StoreDTO.DetectDataChanges.ENABLED, getStore(),
            getRevisionSlot(), revisionStore(),
            sessionParameters().getOrThrow(
                  SessionParameters.FRONTEND_DATA_VERSION)
      );
   }

   /**
    * Takes the session's object limit and language, as createDescriptionService does, and adds the
    * relation graph.
    */
   @Override
   protected ModelQuery createModelQuery() {
      return RdfExplorationService.create(getStore(),
            categoryLabeler(),
            definitionStore(),
            dossierPropertyStore(),
            relationGraph(),
            sessionParameters().getMaxObjects(),
            sessionParameters().getLanguage());
   }

   /**
    * Unlike the other create methods, this one takes the field service, view factory, dossier
    * renderer and connection lookup from the superclass accessors instead of building them, so
    * changes to those create methods also reach this renderer.
    */
   @Override
   protected LabelProvider createLabelProvider() {
      return new RdfQueryRenderer(getStore(),
            categoryLabeler(),
            dossierPropertyStore(),
            dossierFieldService(),
            viewFactory(),
            definitionStore(),
            dossierViewService(),
            dossierRenderer(),
            connectionLookup(),
            routeName()
      );
   }

   /**
    * Transaction store over this request's database, sharing the category labeler and property
    * store with the other services.
    */
   @Override
   protected ModelAccess<?> createModelAccess() {
      return RdfTransactionStore.create(
            categoryLabeler(), dossierPropertyStore(), getStore());
   }

   /**
    * This getter and the ones below only forward to the root on each call, so every request
    * context on one root reads its shared settings from the same place.
    */
   @Override
   public FolderService getFolderService() {
      return rootContext.getFolderService();
   }

   @Override
   public ServerSettings serverSettings() {
      return rootContext.getServerSettings();
   }

   @Override
   public RevisionSlot getRevisionSlot() {
      return rootContext.getRevisionSlot();
   }

   @Override
   public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
      return rootContext.getDetectDataChanges();
   }

   @Override
   public ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders() {
      return rootContext.getFolders();
   }

   @Override
   public BackendType getBackendType() {
      return rootContext.getBackendType();
   }

   @Override
   public KeyMapper getKeyMapper() {
      return rootContext.getKeyMapper();
   }

   /**
    * The description service also serves as the renderer; this call builds a second instance,
    * besides the one inside the field service.
    */
   @Override
   protected DossierRenderer createDossierRenderer() {
      return createDescriptionService();
   }
}
