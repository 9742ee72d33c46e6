/*
 * Per-session service context on one Neo4j graph. Each create method builds a graph-backed service
 * from stores of the shared context. All of them take the same lazily built CypherQueryService, so
 * one instance serves the whole session. Folders, revision slot, detection mode, backend type, key
 * mapper and server settings are forwarded to the shared context. The user roles are taken from
 * the session parameters that Neo4jContext.execute fills in.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.context.AbstractServiceContext;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.SharedServiceContext;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.labels.LabelProvider;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.version.VersionProvider;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.neo4japp.AppConfig;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.query.ConnectionQueryBuilder;
import de.cybenix.semspect.server.neo4japp.query.CustomCategoryService;
import de.cybenix.semspect.server.neo4japp.query.DataChangeDetectorFactory;
import de.cybenix.semspect.server.neo4japp.query.DossierSerializer;
import de.cybenix.semspect.server.neo4japp.query.DossierStore;
import de.cybenix.semspect.server.neo4japp.query.ExplorationQuery;
import de.cybenix.semspect.server.neo4japp.query.NodeDetailsQueryBuilder;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.memo.LazyValue;
import de.cybenix.utils.memo.Memoizers;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Session-scoped context for a Neo4j database.
 */
public class Neo4jSessionContext extends AbstractServiceContext implements Neo4jScopedContext {

    /**
     * The graph that every query builder of this session runs against; Neo4jContext passes in its
     * own graph.
     */
    private final TransactionalGraph neo4jDatabase;

    /**
     * Kept for the forwarding getters below; the same object is also handed to the superclass.
     */
    private final SharedServiceContext context;

    /**
     * Built on the first get from categoryLabeler and dossierPropertyStore and reused afterwards,
     * so every service of this session shares one query service.
     */
    private final LazyValue<CypherQueryService> lazyCypherQueryService =
            Memoizers.lazy(() -> CypherQueryService.create(categoryLabeler(),
                    dossierPropertyStore()));

    private Neo4jSessionContext(
            OperationContext parent,
            SharedServiceContext context,
            SessionParameters parameters,
            ExecutorService executorService,
            TransactionalGraph neo4jDatabase) {

        super(parent, context, parameters, executorService);

        this.context = context;
        this.neo4jDatabase = neo4jDatabase;
    }

    /**
     * The only way to create a session context; its arguments go to the constructor unchanged.
     */
    public static Neo4jSessionContext of(
            OperationContext parent,
            SharedServiceContext context,
            SessionParameters parameters,
            ExecutorService executorService,
            TransactionalGraph neo4jDatabase) {

        return new Neo4jSessionContext(parent, context, parameters, executorService, neo4jDatabase);
    }

    @Override
    protected DossierRenderer createDossierRenderer() {
        // The renderer, the field service and the connection lookup all read the graph through the
        // shared query service.
        return DossierStore.create(neo4jDatabase, definitionStore(), categoryLabeler(), dossierPropertyStore(), getCypherQueryService());
    }

    @Override
    protected DossierFieldService createDossierFieldService() {
        return NodeDetailsQueryBuilder.create(neo4jDatabase, categoryLabeler(), dossierPropertyStore(), getCypherQueryService());
    }

    @Override
    protected ConnectionLookup createConnectionLookup() {
        return ConnectionQueryBuilder.create(neo4jDatabase, dossierPropertyStore(), getCypherQueryService());
    }

    @Override
    protected RevisionTracker createRevisionTracker() {
        // The detection mode comes from the shared context. The frontend data version must be in
        // the session parameters, or getOrThrow fails.
        return DataChangeDetectorFactory.createChangeDetector(getDetectDataChanges(),
                neo4jDatabase, getRevisionSlot(), revisionStore(),
                sessionParameters().getOrThrow(SessionParameters.FRONTEND_DATA_VERSION));
    }

    @Override
    protected ModelQuery createModelQuery() {
        // Unlike the other builders here, the exploration query also takes the relation graph.
        return ExplorationQuery.create(neo4jDatabase, categoryLabeler(), dossierPropertyStore(), relationGraph(), getCypherQueryService());
    }

    @Override
    protected LabelProvider createLabelProvider() {
        // Passes a node service freshly created by createDossierFieldService().
        return DossierSerializer.create(getCypherQueryService(), viewFactory(), definitionStore(), dossierViewService(), createDossierFieldService(), connectionLookup(), dossierRenderer(), dossierPropertyStore(), routeName());
    }

    /**
     * A Neo4j database carries no description of its own, so the info falls back to the default
     * description.
     */
    @Override
    protected VersionProvider createVersionProvider() {
        return Optional::empty;
    }

    @Override
    public CypherQueryService getCypherQueryService() {
        // Returns the memoized instance; the first call builds it.
        return lazyCypherQueryService.get();
    }

    @Override
    protected ModelAccess<?> createModelAccess() {
        // The key generator and classifier derive from the root scope, the same pairing
        // Neo4jContext derives from the user version.
        return CustomCategoryService.create(neo4jDatabase, getCypherQueryService(), AppConfig.SEMSPECT_KEY_MAPPER.apply(rootScope()), AppConfig.CATEGORY_CLASSIFIER_MAPPER.apply(rootScope()));
    }

    /**
     * This getter and the ones below forward to the shared context, so sessions built on the same
     * shared context see the same folders, revision slot and settings.
     */
    @Override
    public FolderService getFolderService() { return context.getFolderService(); }

    @Override
    public RevisionSlot getRevisionSlot() {
        return context.getRevisionSlot();
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        return context.getDetectDataChanges();
    }

    /**
     * Returns the role locators that Neo4jContext.execute read from the graph's current user and
     * stored under USER_ROLES; getOrThrow fails when that parameter is missing.
     */
    @Override
    public Set<Locator> getExcludedNodes() {
        // These roles were set by Neo4jContext.execute from the graph's indexed keys.
        return sessionParameters().getOrThrow(SessionParameters.USER_ROLES);
    }

    @Override
    public ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders() {
        return context.getFolders();
    }

    @Override
    public BackendType getBackendType() {
        return context.getBackendType();
    }

    @Override
    public KeyMapper getKeyMapper() {
        return context.getKeyMapper();
    }

    @Override
    public ServerSettings serverSettings() {
        return context.getServerSettings();
    }
}
