package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.ActionFactoryImpl;
import de.cybenix.semspect.server.core.action.BrokenCategoryMarker;
import de.cybenix.semspect.server.core.action.CategoryInitAction;
import de.cybenix.semspect.server.core.action.CategoryMigrator;
import de.cybenix.semspect.server.core.action.SavedExplorationInitAction;
import de.cybenix.semspect.server.core.context.ContextBase;
import de.cybenix.semspect.server.core.context.ContextParameters;
import de.cybenix.semspect.server.core.context.ContextServices;
import de.cybenix.semspect.server.core.context.DefaultContextServices;
import de.cybenix.semspect.server.core.context.ExtendedServerContext;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.context.ServiceContext;
import de.cybenix.semspect.server.core.context.ServiceRegistry;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.exception.BackendNotInitializedException;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.DistributionType;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.UserIdentifier;
import de.cybenix.semspect.server.core.model.UserRole;
import de.cybenix.semspect.server.core.model.UserScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.service.ServiceFactory;
import de.cybenix.semspect.server.core.service.configuration.DossierAttributeIndex;
import de.cybenix.semspect.server.core.service.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.service.facet.DefaultFacetIndex;
import de.cybenix.semspect.server.core.folder.ExplorationFolderService;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.CategoryGraphBuilder;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierFactory;
import de.cybenix.semspect.server.core.dossier.cache.DossierBuilder;
import de.cybenix.semspect.server.core.dossier.cache.DossierServiceBuilder;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.store.graph.RelationGraphFactory;
import de.cybenix.semspect.server.core.store.labelindex.LabelIndex;
import de.cybenix.semspect.server.core.service.savedexploration.DefaultSavedExplorationCache;
import de.cybenix.semspect.server.core.util.resolver.CategoryResolvers;
import de.cybenix.semspect.server.neo4japp.AppConfig;
import de.cybenix.semspect.server.neo4japp.database.GraphStatistics;
import de.cybenix.semspect.server.neo4japp.database.PredicateCategoryClassifier;
import de.cybenix.semspect.server.neo4japp.database.analysis.SchemaExtractorFactory;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.model.dossier.valuetype.DossierValueTypeResolver;
import de.cybenix.semspect.server.neo4japp.query.CustomCategoryService;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.memo.Memoizers;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Builds the category, relation and dossier models of one Neo4j graph from a single extracted
 * schema summary, then runs the startup actions on them.
 */
public class Neo4jContext
        extends ContextBase {

    /**
     * One mapper instance goes to every builder and service so they all map store keys the same
     * way.
     */
    private static final StringMapper ACCESS_MODE = StringMapper.identity;

    public Neo4jContext(TransactionalGraph graphDatabase, ContextParameters parameters) {
        super(graphDatabase, parameters, DistributionType.NEO4J);

    }

    protected ContextServices newContext(ServiceRegistry registry, DataStore key, TransactionalGraph context) {
        return DefaultContextServices.create(registry, key, ACCESS_MODE);
    }

    @Override
    protected ExtendedServerContext initializeContext(
            DataStore database,
            UserScopedId databaseIdentifier,
            UserIdentifier userVersion,
            boolean readonly,
            ContextServices contextServices
    ) {

        // Marker keys are scoped to the user version; the classifier pairs them with the shared
        // label keys.
        var semspectMarkerKeys = AppConfig.SEMSPECT_KEY_MAPPER.apply(userVersion);
        var classifier = PredicateCategoryClassifier.create(semspectMarkerKeys, AppConfig.SEMSPECT_LABEL_KEYS);

        // Only a writable context reloads stored custom category definitions; a read-only one
        // leaves them untouched.
        if (!readonly) {
            var storedCategoryDefinitionKey = CustomCategoryService.create((TransactionalGraph) graph, semspectMarkerKeys, classifier);
            storedCategoryDefinitionKey.reload();
        } else {
            Logger.debug("Custom categories disabled by frontend. Don't clear custom categories.");
        }

        var messages = services.getConfiguration().getMessages();

        // The summary is extracted once and every model below is built from it, so they all
        // describe the same schema.
        var summary = SchemaExtractorFactory.create((TransactionalGraph) graph, classifier).extract();

        final CategoryGraph categoryGraph =
                CategoryGraphBuilder.create(summary, messages, semspectMarkerKeys, ACCESS_MODE)
                        .minimalCategories();

        final RelationGraph relationGraph =
                RelationGraphFactory.create(summary, messages, ACCESS_MODE).build();

        // The lookup given here yields an empty result for every key.
        var connectionStore = ConnectionDossierFactory.createFromSource(summary, messages, ACCESS_MODE, (k) -> Optional.empty())
                .buildDossier();

        // Dossier attributes are configured per database name, and the index needs the connection
        // store built above.
        var dossierAttributeStore = DossierAttributeIndex.fromAttributes(services.getConfiguration().getDossierSettings().getAttributes(database.getName()), connectionStore);

        // Each supplier builds a new resolver from AppConfig's attribute-name or label patterns on
        // every call.
        var dossierStore = DossierServiceBuilder.create(
                summary,
                categoryGraph,
                connectionStore,
                dossierAttributeStore,
                DossierValueTypeResolver.create(),
                CategoryResolvers.create(services.getConfiguration().getDossierSettings().getCategoryResolvers(database.getName()),
                        categoryGraph,
                        () -> new AttributeResolver().setRegex(AppConfig.ATTRIBUTE_NAME_REGEXES),
                        () -> new AttributeResolver().setRegex(AppConfig.LABEL_REGEXES)),
                messages,
                ACCESS_MODE,
                Text.EMPTY
        )
                .buildService();

        // Built from the relation graph instead of the category graph, sharing the connection
        // store and attribute index with the dossier store.
        var graphDossierStore = DossierBuilder
                .create(summary, relationGraph, connectionStore, dossierAttributeStore, DossierValueTypeResolver.create(), messages, ACCESS_MODE, Text.EMPTY)
                .buildGraph();

        // Folders, saved explorations and custom categories are all scoped by databaseIdentifier.
        var folderService = ExplorationFolderService.create(services.getConfiguration().getFolderStorage(), databaseIdentifier);
        var savedExplorationCache = DefaultSavedExplorationCache.create(services.getConfiguration().getSavedExplorationStorage(), databaseIdentifier);

        var customCategoryService =
                CustomCategoryStore.create(services.getConfiguration().getCustomCategoryStorage(), databaseIdentifier);

        var neo4jContext = CypherQueryService.create(categoryGraph, connectionStore);

        // This second CustomCategoryService also gets the query service, and unlike the one
        // reloaded above it is created even when the context is read-only.
        var userQueryService = CustomCategoryService.create((TransactionalGraph) graph, neo4jContext, semspectMarkerKeys, classifier);

        // detectDataChanges() opens its own read transaction while the context is being built.
        var context = ServiceContext.create(
                contextServices,
                userVersion,
                categoryGraph,
                relationGraph,
                dossierStore,
                graphDossierStore,
                connectionStore,
                savedExplorationCache,
                folderService,
                customCategoryService,
                userQueryService,
                DefaultFacetIndex.load(categoryGraph, contextServices.getFacetConfiguration(), database),
                detectDataChanges());

        // Java evaluates the arguments now, so these values are built eagerly and the lazy
        // wrappers only fit the factory's signature. The facet index here is empty, unlike the one
        // loaded for the context.
        var serviceFactory = new ServiceFactory(
                Memoizers.lazyValue(dossierStore),
                Memoizers.lazyValue(categoryGraph),
                Memoizers.lazyValue(new DefaultFacetIndex(List.of())),
                Memoizers.lazyValue(LabelIndex.create(messages.resolve(Text.EMPTY), categoryGraph)),
                Memoizers.lazyValue(graphDossierStore),
                Memoizers.lazyValue(relationGraph),
                Memoizers.lazyValue(messages.resolve(Text.EMPTY)),
                ACCESS_MODE,
                DistributionType.NEO4J
        );

        var actionFactory = new ActionFactoryImpl(categoryGraph, relationGraph, dossierStore, graphDossierStore, savedExplorationCache, folderService, customCategoryService, userQueryService, serviceFactory);

        // Init

        Logger.info("Starting initialization");

        // Stored custom categories must be loaded before the init action marks or migrates them.
        customCategoryService.load();

        CategoryInitAction categoryInitAction;

        // In a read-only context every custom category is marked broken with this message instead
        // of being migrated.
        if (readonly) {
            Logger.debug("Custom categories disabled by frontend. Disabling all custom categories");

            categoryInitAction = BrokenCategoryMarker.of(customCategoryService, "Disabled semspect labels because of missing user privileges.");
        } else {

            Logger.debug("Custom categories enabled.");

            // In a writable context custom categories are migrated, with database and migration
            // actions created through the action factory.
            categoryInitAction = CategoryMigrator.create(customCategoryService, actionFactory::newDatabaseAction, actionFactory::newMigrationAction, serviceFactory);
        }

        // Category init runs before folders and saved explorations are loaded.
        categoryInitAction.perform();

        // Load folders
        folderService.load();

        // Load saved explorations
        savedExplorationCache.load();

        // This runs only after both folders and saved explorations are loaded, because the action
        // works on both.
        var savedExplorationInitAction = SavedExplorationInitAction.create(savedExplorationCache, folderService, actionFactory::newExplorationAction);

        savedExplorationInitAction.perform();

        // The returned context shares the services the init actions just worked on.
        return context;
    }

    /**
     * There are three outcomes: ENABLED on enterprise when maxNodeId is readable, DISABLED on
     * enterprise when it is not, and UNAVAILABLE on community. The read transaction closes on
     * every path.
     */
    @Override
    protected InfoDTO.StoreDTO.DetectDataChanges detectDataChanges() {

        try (GraphTransaction transaction = ((TransactionalGraph) graph).beginRead()) {
            if (GraphStatistics.isEnterprise(transaction)) {
                if (transaction.maxNodeId().isPresent()) {
                    Logger.debug("Data change detection is enabled");
                    return InfoDTO.StoreDTO.DetectDataChanges.ENABLED;
                } else {
                    Logger.warn("Automatic data change detection not available if last committed transaction is not readable.");
                    return InfoDTO.StoreDTO.DetectDataChanges.DISABLED;
                }

            } else {
                Logger.warn("Automatic data change detection not available in neo4j community edition.");
                return InfoDTO.StoreDTO.DetectDataChanges.UNAVAILABLE;
            }
        }
    }

    public TransactionalGraph getGraphDatabase(DataStore database) {
        return (TransactionalGraph) graph;
    }

    @Override
    public ServerContext createSessionContext(TransactionalContext parent, ContextParameters parameters, Route route) {
        // This writes into the caller's parameters object, and readEntities opens a read
        // transaction each time a session is created.
        parameters.set(ContextParameters.userRolesParameter, readEntities());
        parameters.set(ContextParameters.routeParameter, route);

        // Throws BackendNotInitializedException when no initialized context exists yet.
        return Neo4jSessionContext
                .of(parent,
                        (ExtendedServerContext) getInitializedContext().orElseThrow(BackendNotInitializedException::new),
                        parameters,
                        services.getExecutorService(),
                        (TransactionalGraph) graph);
    }

    protected long getLastCommittedTxId(DataStore database, TransactionalGraph context) {

        try (GraphTransaction transaction = context.beginRead()) {
            // When maxNodeId cannot be read, the result is 0.
            return transaction.maxNodeId().orElse(0L);
        }
    }

    @Override
    protected UserIdentifier readModelVersion() {

        try (var transaction = (GraphTransaction) ((TransactionalGraph) graph).beginTransaction(TransactionType.READ)) {

            // A store without an id maps to UNKNOWN_USER.
            UserIdentifier optionalVersion = transaction.storeId().map(ModelFactory::userOf).orElse(ModelFactory.UNKNOWN_USER);
            // finish() runs before the try-with-resources close.
            transaction.finish();
            return optionalVersion;
        }
    }

    @Override
    protected Set<UserRole> readEntities() {

        try (var transaction = (GraphTransaction) ((TransactionalGraph) graph).beginTransaction(TransactionType.READ)) {

            // Each indexed key becomes a UserRole; duplicates collapse in the set.
            var labels = transaction.indexedKeys().stream().map(ModelFactory::nodeOf).collect(Collectors.toSet());

            transaction.finish();
            return labels;
        }
    }

    @Override
    protected DataStore getDatabaseInfo() {
        return ModelFactory.scopeOf(((TransactionalGraph) graph).databaseName());
    }

    /**
     * These handle-based overrides cast to TransactionalGraph, so any other handle type throws
     * ClassCastException.
     */
    @Override
    protected long getLastCommittedTxIdFromHandle(DataStore database, Object context) {
        return getLastCommittedTxId(database, (TransactionalGraph) context);
    }

    @Override
    public Object wrapDatabase(DataStore database) {
        return getGraphDatabase(database);
    }

    @Override
    protected ContextServices newContextFromHandle(ServiceRegistry registry, DataStore key, Object handle) {
        return newContext(registry, key, (TransactionalGraph) handle);
    }
}
