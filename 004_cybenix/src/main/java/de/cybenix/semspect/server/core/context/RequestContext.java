/*
 * Lists the services a request works with, handed out as accessors with no behaviour of their own.
 * TransactionalContext builds one per transaction from the transaction's route. It drops that
 * context at commit, rollback, begin and shutdown, so an instance should not outlive the
 * transaction it came from. Many accessor names match the defaults of SharedServiceContext, which
 * trace back to BaseContext getters and, in AbstractUserContext, to server-wide services.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.component.feature.FeatureGate;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.version.VersionProvider;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionStore;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.Optional;
import java.util.concurrent.ExecutorService;

/**
 * The services of one request. AbstractServiceContext builds the session-dependent ones; the
 * backend context supplies the rest.
 */
public interface RequestContext {

    BaseConverter converter();

    ObjectConverter objectConverter();

    ConfigurationLookup configurationLookup();

    ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> customCategories();

    ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> savedExplorations();

    RootScope rootScope();

    ScopeIdentifier scopeIdentifier();

    /**
     * May be empty, so callers must handle a request that carries no session identifier.
     */
    Optional<SessionIdentifier> sessionId();

    /**
     * SharedServiceContext's accessor of this name reads getTemplates(), which AbstractUserContext
     * serves from the server's license service.
     */
    LicenseConfig licenseConfig();

    SessionManager sessionManager();

    CategoryLabeler categoryLabeler();

    FacetIndex facetIndex();

    /**
     * Named apart from SharedServiceContext.relationGraphs(), so one does not implement the other.
     */
    RelationGraph relationGraph();

    LocalizedMessages localizedMessages();

    /**
     * The messages in the session's language.
     */
    MessageLookup messageLookup();

    DefinitionStore definitionStore();

    /**
     * Likewise named apart from SharedServiceContext.dossierViewServices().
     */
    DossierViewService dossierViewService();

    DossierPropertyStore dossierPropertyStore();

    SavedExplorationStore savedExplorationStore();

    /**
     * The store service for custom categories, distinct from customCategories(), which returns the
     * raw value store holding a map of definition lists.
     */
    CustomCategoryStore customCategoryStore();

    Labeler labeler();

    /**
     * Where this is read from BaseContext.getRevisionStore(), as SharedServiceContext does,
     * AbstractUserContext returns one store per context object, so requests on that context share
     * it.
     */
    RevisionStore revisionStore();

    LicenseAllowances licenseAllowances();

    ModelAccess<?> modelAccess();

    DossierRenderer dossierRenderer();

    DossierFieldService dossierFieldService();

    /**
     * Renders dossier queries and nodes as text (the query and description routes).
     */
    LabelProvider labelProvider();

    /**
     * The factory of the request's mappers, builders and detail factories.
     */
    ServiceFactory serviceBundle();

    ConnectionLookup connectionLookup();

    ModelQuery modelQuery();

    VersionProvider versionProvider();

    ViewFactory viewFactory();

    /**
     * TransactionalContext.commit uses this tracker on a changed transaction. With INITIALIZE it
     * first sets the local revision to the transaction's base count, then in every case advances
     * the shared revision by the change count. For example, base 40 and 3 changes give a local
     * revision of 40 and a shared advance of 3.
     */
    RevisionTracker revisionTracker();

    ExecutorService executor();

    FeatureGate featureGate();

    SessionParameters sessionParameters();

    /**
     * ContextFactory.execute receives the route together with the session parameters when it
     * builds a request context, and TransactionalContext takes it from the transaction's route
     * property.
     */
    RouteName routeName();

    // supplied by the backend context

    FolderService getFolderService();

    ServerSettings serverSettings();

    RevisionSlot getRevisionSlot();

    InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges();

    /**
     * Same type as BaseContext.getFolders(), which AbstractUserContext reads from the server's
     * folder file store.
     */
    ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders();

    BackendType getBackendType();

    /**
     * AbstractUserContext returns the key mapper given at its construction, one per database
     * context.
     */
    KeyMapper getKeyMapper();
}
