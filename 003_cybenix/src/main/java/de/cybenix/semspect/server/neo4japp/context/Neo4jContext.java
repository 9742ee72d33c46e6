/*
 * Builds and serves the Neo4j-backed contexts for one TransactionalGraph. createServiceContext
 * analyses the graph's schema into category and relation graphs, dossier stores and definitions.
 * It then loads the file-backed custom categories, folders and saved explorations and runs their
 * initializers before returning the root context; a writable context first refreshes the custom
 * category labels in the graph. execute builds a session context for each request around the
 * shared context found for the session parameters. The default user, the user roles, the default
 * scope and the data version are read from the graph, the user, roles and data version each in a
 * short read transaction of its own.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.ActionDependencies;
import de.cybenix.semspect.server.core.action.CustomCategoryInitAction;
import de.cybenix.semspect.server.core.action.CustomCategoryInitializer;
import de.cybenix.semspect.server.core.action.Initializer;
import de.cybenix.semspect.server.core.action.SavedExplorationInitializer;
import de.cybenix.semspect.server.core.category.resolution.CategoryResolverFactory;
import de.cybenix.semspect.server.core.component.label.LabelFormatter;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.context.BaseContext;
import de.cybenix.semspect.server.core.context.ContextFactory;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.OperationContext2;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.SharedServiceContext;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStoreImpl;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.NodeDetailsDossierFactory;
import de.cybenix.semspect.server.core.error.BackendNotInitializedException;
import de.cybenix.semspect.server.core.explorations.DefaultSavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndexImpl;
import de.cybenix.semspect.server.core.folders.FolderManager;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.relationgraph.RelationGraphFactory;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.category.graph.CategoryGraphBuilder;
import de.cybenix.semspect.server.neo4japp.AppConfig;
import de.cybenix.semspect.server.neo4japp.database.GraphStatistics;
import de.cybenix.semspect.server.neo4japp.database.PredicateCategoryClassifier;
import de.cybenix.semspect.server.neo4japp.database.analysis.CategoryDefinitionBuilder;
import de.cybenix.semspect.server.neo4japp.database.analysis.RelationDefinitionBuilder;
import de.cybenix.semspect.server.neo4japp.database.analysis.SchemaExtractorFactory;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;
import de.cybenix.semspect.server.neo4japp.model.dossier.valuetype.DossierValueTypeResolver;
import de.cybenix.semspect.server.neo4japp.query.CustomCategoryService;
import de.cybenix.semspect.server.neo4japp.query.GraphTransaction;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Both type arguments are the graph, because the graph serves as the request context and also as
 * the database settings (see getDatabaseSettings).
 */
public class Neo4jContext
        extends ContextFactory<TransactionalGraph, TransactionalGraph> {

    /**
     * The same mapper goes to the user context and to every builder below, so all of them map keys
     * alike.
     */
    private static final KeyMapper KEY_MAPPER = KeyMapper.IDENTITY;

    /**
     * The session parameters are not used here; only the graph is passed to the superclass.
     */
    public Neo4jContext(TransactionalGraph graphDatabase, SessionParameters parameters) {
        super(graphDatabase);

    }

    @Override
    protected BaseContext createBaseContext(ServerContext serverContext, ScopeIdentifier database, TransactionalGraph context) {
        // The graph argument is unused; the user context depends only on the server context, the
        // database and the key mapper.
        return Neo4jUserContext.create(serverContext, database, KEY_MAPPER);
    }

    @Override
    protected OperationContext2 createServiceContext(
            ScopeIdentifier database,
            ScopedIdentifier databaseIdentifier,
            RootScope userVersion,
            boolean readonly,
            BaseContext baseContext
    ) {
        // The graph of this request: a cached base context may come from an earlier one.
        var graph = this.database;

        // Marker keys derive from the user version, and the classifier pairs them with the fixed
        // label keys, the same pairing that AppConfig.CATEGORY_CLASSIFIER_MAPPER yields.
        var semspectMarkerKeys = AppConfig.SEMSPECT_KEY_MAPPER.apply(userVersion);
        var classifier = PredicateCategoryClassifier.create(semspectMarkerKeys, AppConfig.SEMSPECT_LABEL_KEYS);

        // Only a writable context refreshes the custom category labels, and it does so before the
        // schema analysis below runs.
        if (!readonly) {
            var customCategoryLabels = CustomCategoryService.create(graph, semspectMarkerKeys, classifier);
            customCategoryLabels.refresh();
        } else {
            Logger.debug("Custom categories disabled by frontend. Don't clear custom categories.");
        }

        // These messages come from the registry's user configuration and are shared by every
        // builder below.
        final LocalizedMessages messages = registry.getSemSpect().getUserConfig();

        // This one schema summary, classified with the marker-aware classifier, feeds the category
        // graph, the relation graph, the connection store and both definition builders.
        var summary = SchemaExtractorFactory.createForCategories(graph, classifier).analyse();

        final CategoryLabeler categoryGraph =
                CategoryGraphBuilder.create(summary, messages, semspectMarkerKeys, KEY_MAPPER)
                        .createGraph();

        final RelationGraph relationGraph =
                RelationGraphFactory.create(summary, messages, KEY_MAPPER).provide();

        // The lookups given here yield an empty result for every key.
        final DossierPropertyStore connectionStore = NodeDetailsDossierFactory.create(summary, messages, KEY_MAPPER, (k) -> Map.of(), (k) -> Optional.empty())
                .buildDossier();

        // Attribute types join the attributes configured for this database name with the
        // connection store.
        var dossierAttributeStore = AttributeTypes.ofAttributes(registry.getSemSpect().getDatabaseService().getAttributes(database.asString()), connectionStore);

        // Category resolution uses the categories configured for this database. Its two resolver
        // suppliers are set to ATTRIBUTE_NAME_REGEXES and LABEL_REGEXES, in that order.
        final DefinitionStore definitionStore = CategoryDefinitionBuilder.create(
                summary,
                categoryGraph,
                connectionStore,
                dossierAttributeStore,
                DossierValueTypeResolver.create(),
                CategoryResolverFactory.create(registry.getSemSpect().getDatabaseService().getCategories(database.asString()),
                        categoryGraph,
                        () -> new AttributeResolver().setRegex(AppConfig.ATTRIBUTE_NAME_REGEXES),
                        () -> new AttributeResolver().setRegex(AppConfig.LABEL_REGEXES)),
                messages,
                KEY_MAPPER,
                Keyword.EMPTY
        )
                .buildDefinitions();

        // Built from the relation graph instead of the category graph, sharing the connection
        // store and attribute index with the definition store.
        final DossierViewService dossierViewService = RelationDefinitionBuilder
                .create(summary, relationGraph, connectionStore, dossierAttributeStore, DossierValueTypeResolver.create(), messages, KEY_MAPPER, Keyword.EMPTY)
                .buildPropertyTree();

        // These file stores are scoped to the database identifier. They are only created here and
        // are reloaded further down, in the initialization steps.
        var folderService = FolderManager.create(registry.getSemSpect().getFolderFileStore(), databaseIdentifier);
        var savedExplorationCache = DefaultSavedExplorationStore.create(registry.getSemSpect().getSavedExplorationFileStore(), databaseIdentifier);

        var customCategoryService =
                CustomCategoryStoreImpl.create(registry.getSemSpect().getCustomCategoryFileStore(), databaseIdentifier);

        // This query service serves the model access below. Each session later builds its own
        // query service from the shared category labeler and property store.
        var queryService = CypherQueryService.create(categoryGraph, connectionStore);

        // Unlike the refresh step above, this model access also gets the query service.
        var modelAccess = CustomCategoryService.create(graph, queryService, semspectMarkerKeys, classifier);

        // detectDataChanges() opens its own read transaction while the context is being built.
        // The plug-in serves no identifier routes, so it has no payload resolution settings.
        var context = Neo4jRootContext.create(
                (Neo4jUserContext) baseContext,
                userVersion,
                categoryGraph,
                relationGraph,
                definitionStore,
                dossierViewService,
                connectionStore,
                savedExplorationCache,
                folderService,
                customCategoryService,
                FacetIndexImpl.build(categoryGraph, baseContext.getConfigurationLookup(), database),
                modelAccess,
                null,
                detectDataChanges(graph));

        // Each dependency is wrapped as a constant memo, so the factory hands out these already
        // built instances. Its facet index is built from an empty list, unlike the one given to
        // the root context.
        var serviceFactory = new ServiceFactory(
                Memoize.constant(definitionStore),
                Memoize.constant(categoryGraph),
                Memoize.constant(FacetIndexImpl.of(List.of())),
                Memoize.constant(LabelFormatter.create(messages.messagesFor(Keyword.EMPTY), categoryGraph)),
                Memoize.constant(dossierViewService),
                Memoize.constant(relationGraph),
                Memoize.constant(messages.messagesFor(Keyword.EMPTY)),
                KEY_MAPPER,
                BackendType.NEO4J
        );

        // Bundles the stores and the service factory so that the initializers can create save
        // actions through method references.
        var actionDependencies = new ActionDependencies(categoryGraph, relationGraph, definitionStore, dossierViewService, savedExplorationCache, folderService, customCategoryService, modelAccess, serviceFactory);

        // Init

        Logger.info("Starting initialization");

        // Custom categories are reloaded from their file store before either initializer runs.
        customCategoryService.reload();

        Initializer categoryInitAction;

        // A read-only context disables every custom category with a fixed reason message. A
        // writable one runs the initializer with both the current and the legacy save action.
        if (readonly) {
            Logger.debug("Custom categories disabled by frontend. Disabling all custom categories");

            categoryInitAction = CustomCategoryInitAction.create(customCategoryService, "Disabled semspect labels because of missing user privileges.");
        } else {

            Logger.debug("Custom categories enabled.");

            // In a writable context custom categories are migrated, with the current and legacy save
            // actions created through the action dependencies.
            categoryInitAction = CustomCategoryInitializer.create(customCategoryService, actionDependencies::customCategorySaveAction, actionDependencies::legacyCustomCategorySaveAction, serviceFactory);
        }

        categoryInitAction.initialize();

        // Load folders
        folderService.reload();

        // Load saved explorations
        savedExplorationCache.reload();

        // Runs only after both the saved explorations and the folders have been reloaded, and the
        // initializer receives both stores.
        var savedExplorationInitAction = SavedExplorationInitializer.create(savedExplorationCache, folderService, actionDependencies::savedExplorationSaveAction);

        savedExplorationInitAction.initialize();

        // The initializers worked on the same store instances this context holds, so it returns
        // with them already loaded.
        return context;
    }

    /**
     * There are three outcomes: ENABLED on enterprise when lastCommittedTxId is readable, DISABLED on
     * enterprise when it is not, and UNAVAILABLE on community. The read transaction closes on
     * every path.
     */
    protected InfoDTO.StoreDTO.DetectDataChanges detectDataChanges(TransactionalGraph graph) {

        // Enterprise is checked first, so lastCommittedTxId is read only on an enterprise edition.
        try (GraphTransaction transaction = graph.beginRead()) {
            if (GraphStatistics.isEnterprise(transaction)) {
                if (transaction.lastCommittedTxId().isPresent()) {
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

    /**
     * The scope argument is ignored: this factory serves only the graph it was constructed with.
     */
    public TransactionalGraph getGraphDatabase(ScopeIdentifier database) {
        return this.database;
    }

    @Override
    public RequestContext execute(OperationContext parent, SessionParameters parameters, RouteName route) {
        // This writes into the caller's parameters object, and readUserRoles opens a read
        // transaction each time a session is created.
        parameters.put(SessionParameters.USER_ROLES, readUserRoles());
        parameters.put(SessionParameters.ROUTE_NAME, route);

        // When findContext finds no shared context for these parameters,
        // BackendNotInitializedException is thrown instead of one being built.
        return Neo4jSessionContext
                .of(parent,
                        (SharedServiceContext) findContext(parameters).orElseThrow(BackendNotInitializedException::new),
                        parameters,
                        registry.getExecutor(),
                        this.database);
    }

    /**
     * The scope argument is unused; only the given graph is read.
     */
    protected long getLastCommittedTxId(ScopeIdentifier database, TransactionalGraph context) {

        try (GraphTransaction transaction = context.beginRead()) {
            // When lastCommittedTxId cannot be read, the result is 0.
            return transaction.lastCommittedTxId().orElse(0L);
        }
    }

    /**
     * The user of a graph is the database user the session runs as.
     */
    @Override
    protected RootScope getDefaultUser() {

        // Opens its own read transaction on the factory's graph, separate from any request
        // transaction.
        try (var transaction = this.database.begin(TransactionType.READ)) {

            // No current user maps to UNKNOWN_USER.
            RootScope rootScope = transaction.currentUser().map(ModelFactory::rootScopeOf).orElse(ModelFactory.UNKNOWN_USER);
            // commit() runs before the try-with-resources close.
            transaction.commit();
            return rootScope;
        }
    }

    protected Set<Locator> readUserRoles() {

        try (var transaction = this.database.begin(TransactionType.READ)) {

            // Each role becomes a Locator; duplicates collapse in the set.
            var roles = transaction.currentUserRoles().stream().map(ModelFactory::locatorOf).collect(Collectors.toSet());

            // The read transaction is committed before the role set is returned, and
            // try-with-resources then closes it.
            transaction.commit();
            return roles;
        }
    }

    @Override
    protected ScopeIdentifier getDefaultScope() {
        // Named after the graph's database name, the same name LockingNeo4jContext uses as its
        // lock key.
        return ModelFactory.scopeIdentifierOf(this.database.databaseName());
    }

    /**
     * The data version of the graph is its last committed node id.
     */
    @Override
    protected long computeDataVersion(ScopeIdentifier database, TransactionalGraph context) {
        // Delegates to getLastCommittedTxId, so the version is the last committed transaction id
        // read in a fresh read transaction.
        return getLastCommittedTxId(database, context);
    }

    @Override
    protected TransactionalGraph getDatabaseSettings(ScopeIdentifier database) {
        // The settings for any scope are the graph itself, because getGraphDatabase ignores the
        // scope.
        return getGraphDatabase(database);
    }
}
