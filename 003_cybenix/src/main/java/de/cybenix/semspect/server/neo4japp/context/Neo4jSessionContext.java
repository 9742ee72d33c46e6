package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.BaseContext;
import de.cybenix.semspect.server.core.context.ContextParameters;
import de.cybenix.semspect.server.core.context.ExtendedServerContext;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.UserRole;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.service.revision.ChangeSource;
import de.cybenix.semspect.server.core.service.revision.Counter;
import de.cybenix.semspect.server.core.store.expansion.ExpansionService;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.store.graph.dossier.LinkService;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.persistence.DataSource;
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

import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Session-scoped context for a Neo4j database.
 */
public class Neo4jSessionContext extends BaseContext implements Neo4jScopedContext {

    private final TransactionalGraph neo4jDatabase;

    private final ExtendedServerContext context;

    /**
     * The field initializer runs before the constructor body, but the supplier calls the getters
     * only on the first get(); after that the instance is reused.
     */
    private final LazyValue<CypherQueryService> lazyNeo4jContext =
            Memoizers.lazy(() -> CypherQueryService.create(getExportService(),
                    getSyncService()));

    /**
     * This constructor is private; use of().
     */
    private Neo4jSessionContext(
            TransactionalContext parent,
            ExtendedServerContext context,
            ContextParameters parameters,
            ExecutorService executorService,
            TransactionalGraph neo4jDatabase) {

        // The same context goes to the base class and is kept here for the delegating getters
        // below.
        super(parent, context, parameters, executorService);

        this.context = context;
        this.neo4jDatabase = neo4jDatabase;
    }

    public static Neo4jSessionContext of(
            TransactionalContext parent,
            ExtendedServerContext context,
            ContextParameters parameters,
            ExecutorService executorService,
            TransactionalGraph neo4jDatabase) {

        return new Neo4jSessionContext(parent, context, parameters, executorService, neo4jDatabase);
    }

    @Override
    protected ConceptQuery createObjectService() {
        // All query-backed services share the one memoized query service, so it is built at most
        // once per session.
        return DossierStore.create(neo4jDatabase, getValidationService(), getExportService(), getSyncService(), getNeo4jContext());
    }

    @Override
    protected DossierQuery createNodeService() {
        return NodeDetailsQueryBuilder.create(neo4jDatabase, getExportService(), getSyncService(), getNeo4jContext());
    }

    @Override
    protected LinkService createLinkService() {
        return ConnectionQueryBuilder.create(neo4jDatabase, getSyncService(), getNeo4jContext());
    }

    @Override
    protected ChangeSource createDataService() {
        // Change detection uses the mode decided at context initialization and the data version
        // the frontend sent in the parameters.
        return DataChangeDetectorFactory.createChangeDetector(getDataChangeDetector(),
                neo4jDatabase, getRepositoryService(), getBackendStore(),
                getParameters().get(ContextParameters.frontendDataVersionParameter));
    }

    @Override
    protected ExpansionService createExpansionService() {
        return ExplorationQuery.create(neo4jDatabase, getExportService(), getSyncService(), getImportService(), getNeo4jContext());
    }

    @Override
    protected LabelProvider createDatabaseService() {
        // Passes a node service freshly created by createNodeService().
        return DossierSerializer.create(getNeo4jContext(), getDetailsService(), getValidationService(), getQueryService2(), createNodeService(), getNodeExpansionService(), getTreeService(), getSyncService(), getRoute());
    }

    @Override
    public CypherQueryService getNeo4jContext() {
        return lazyNeo4jContext.get();
    }

    @Override
    protected ObjectStore<?> createQueryService() {
        // The key generator and classifier derive from the settings model, the same pairing
        // Neo4jContext derives from the user version.
        return CustomCategoryService.create(neo4jDatabase, getNeo4jContext(), AppConfig.SEMSPECT_KEY_MAPPER.apply(getSettingsModel()), AppConfig.QUERY_FILTER_MAPPER.apply(getSettingsModel()));
    }

    /**
     * The getters below delegate to the shared server context, so every session built on it sees
     * the same values.
     */
    @Override
    public ExplorationFolderApi getNotificationService() { return context.getNotificationService(); }

    @Override
    public Counter getRepositoryService() {
        return context.getRepositoryService();
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDataChangeDetector() {
        return context.getDataChangeDetector();
    }

    @Override
    public Set<UserRole> getHandles() {
        // These roles were set by Neo4jContext.createSessionContext from the graph's indexed keys.
        return getParameters().get(ContextParameters.userRolesParameter);
    }

    @Override
    public DataSource<MapDTO<ListDTO<FolderDTO>>> getFolderService() {
        return context.getFolderService();
    }

    @Override
    public DistributionType getDossier() {
        return context.getDossier();
    }

    @Override
    public StringMapper getStoreKeys() {
        return context.getStoreKeys();
    }
}
