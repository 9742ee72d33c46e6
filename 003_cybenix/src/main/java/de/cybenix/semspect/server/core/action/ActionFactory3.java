/*
 * Builds each action object behind the server's action interface, with one factory method per
 * operation, and wires every new action to services taken from the transactional context's current
 * server context. Services are held as lazy suppliers made by provide, so each get() repeats the
 * lookup at call time and nothing is cached here. Most factory methods first run
 * checkSessionState, then build a QuotaChecker through sessionTracker to flush, invalidate or
 * adjust a usage count, and only then construct the action. Several actions receive method
 * references back into this factory, so work they trigger later repeats the same session and usage
 * steps.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.usage.UsageCounter;
import de.cybenix.semspect.server.core.service.clock.Clock;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.service.revision.ChangeSource;
import de.cybenix.semspect.server.core.service.query.QueryFactory;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.context.ExtendedServerContext;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.context.ServiceRegistry;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.graph.dossier.DossierLoader;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.exception.SessionNotAllowedException;
import de.cybenix.semspect.server.core.exception.SessionRequiredException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.description.DossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery2;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.store.ObjectStore;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class ActionFactory3 implements ActionFactory2 {

    /**
     * The only state the factory keeps; every supplier and dataAccess reach the server context
     * through it, so later get() calls see whatever getServerContext() returns at that moment.
     */
    private final TransactionalContext context;

    /**
     * Each supplier is created in a field initializer, before the constructor assigns context;
     * this works because the lambda from provide reads context only when get() is called.
     */
    private final Supplier<MessageSource> sessionProvider = provide(ServiceRegistry::getQueryService);

    private final Supplier<BoundMessages> configProvider = provide(ServerContext::getBoundMessages);

    private final Supplier<CategoryGraph> repositoryProvider = provide(ExtendedServerContext::getExportService);

    private final Supplier<RelationGraph> cacheProvider = provide(ExtendedServerContext::getImportService);

    private final Supplier<ConceptQuery> serviceProvider = provide(ServerContext::getConceptQuery);

    private final Supplier<QueryFactory> queryProvider = provide(ServerContext::getQueryFactory);

    private final Supplier<Clock> timeProvider = provide(ServerContext::getClock);

    private final Supplier<Store> storeProvider = provide(ExtendedServerContext::getValidationService);

    private final Supplier<GraphDefinitionStore> listProvider = provide(ExtendedServerContext::getQueryService2);

    private final Supplier<de.cybenix.semspect.server.core.service.graph.dossier.DossierQuery> stateProvider = provide(ServerContext::getDossierQuery);

    private final Supplier<DossierLoader> modelProvider = provide(ServerContext::getDossierLoader);

    private final Supplier<SavedExplorationCache> modelStore = provide(ExtendedServerContext::getIndexService);

    private final Supplier<ExplorationFolderApi> metaStore = provide(ExtendedServerContext::getNotificationService);

    private final Supplier<CategoryDefinitionSource> dossierProvider = provide(ExtendedServerContext::getRequestHandler);

    private final Supplier<ObjectStore<?>> categoryProvider = provide(ExtendedServerContext::getStoreFactory);

    private final Supplier<DossierFactory> viewProvider = provide(ServerContext::getDossierFactory);

    private final Supplier<LicenseProvider> transactionProvider = provide(ServiceRegistry::getDatastoreService);

    private final Supplier<ChangeSource> indexProvider = provide(ServerContext::getChangeSource);

    private final Supplier<LabelProvider> policyProvider = provide(ServerContext::getLabelProvider);

    /**
     * Handed to the actions that also take the clock and an id or definition: CategoryNodeAction,
     * ExpandToAction, UpdateNodeAction, RelationDetailsActionImpl and ExpandNodeAction.
     */
    private final Supplier<ExecutorService> executorService = provide(ServerContext::getExecutorService);

    private final Supplier<SessionManager> lockProvider = provide(ExtendedServerContext::getDatabaseService);

    /**
     * checkSessionState treats an absent identifier and one whose value() is empty the same way,
     * as no session.
     */
    private final Supplier<Optional<SessionIdentifier>> currentModelProvider = provide(ServerContext::getOptionalModel);

    /**
     * Backs every QuotaChecker built by sessionTracker, and limitedCsvAction also invalidates it
     * directly.
     */
    private final Supplier<UsageCounter> auditProvider = provide(ServerContext::getCategoryStore);

    private final Supplier<ConnectionDossierBuilder> pathProvider = provide(ExtendedServerContext::getConnectionDossierBuilder);

    private final Supplier<Route> limitProvider = provide(ServerContext::getRoute);


    /**
     * Package-private, so callers outside the package obtain instances through create.
     */
    ActionFactory3(TransactionalContext context){
        this.context = context;
    }

    public static ActionFactory3 create(TransactionalContext context){
        return new ActionFactory3(context);
    }

    /**
     * Turns a lookup on the server context into a supplier that repeats the lookup on each get().
     */
    private <T> Supplier<T> provide(Function<ServerContext, T> modelStoreProvider) {
        return () -> modelStoreProvider.apply(context.getServerContext());
    }

    /**
     * Reads the change source's current version only when get() is called, so a custom category
     * action that asks after its own commit gets the version from after that commit.
     */
    private Supplier<DataVersionId> modelSupplier(){
        return () -> indexProvider.get().currentVersion();
    }

    /**
     * Needs neither a session check nor a usage update, and the action receives the whole context.
     */
    @Override
    public InitAction getTreeStateAction() {
        return new InitActionImpl(context);
    }

    @Override
    public TraversalRangeAction getTraversalRange(Category2 category, long id) {
        // The session check comes first, so a request with the wrong session setup fails before
        // any usage counter is flushed or any service is resolved.
        checkSessionState();
        // Flushes pending usage counts; the read-only query actions below share this two-step
        // preamble.
        sessionTracker().flush();

        // The two method references let the action build filter and histogram actions later, and
        // each call through them repeats the session check and flush.
        return new CategoryNodeAction(serviceProvider.get(), timeProvider.get(), category, id, executorService.get(), repositoryProvider.get(), this::getDossierFilterAction, this::getDossierQueryAction, dataAccess());
    }

    @Override
    public HistogramsAction getDossierQueryAction(Definition definition) {
        checkSessionState();
        sessionTracker().flush();

        return new HistogramsActionImpl(definition, queryProvider.get(), dataAccess());
    }

    @Override
    public ObjectCountAction getDossierPropertyAction(Definition definition) {
        checkSessionState();
        sessionTracker().flush();

        return new ObjectCountComputation(definition, queryProvider.get());
    }

    @Override
    public ExpansionAction getExpansionAction() {
        checkSessionState();
        sessionTracker().flush();

        return new ExpansionActionImpl(repositoryProvider.get(), dataAccess());
    }

    @Override
    public InfoAction getSessionAction() {
        checkSessionState();
        sessionTracker().flush();

        // The metrics supplier runs only when the info action asks for it, and it casts the result
        // of BackendVersionAction.perform() to BackendVersionDTO. The info action is then wrapped
        // together with the usage counter and the license provider.
        return new InfoWithLicenseAction(new InfoActionImpl(repositoryProvider.get(), cacheProvider.get(), configProvider.get(), serviceProvider.get(), indexProvider.get(), () -> (BackendVersionDTO) getMetrics().perform(), dataAccess()), auditProvider.get(), transactionProvider.get());
    }

    @Override
    public LicenseAction getExplorationAction() {
        // License information is returned without a session check, so it can be fetched in any
        // session state.
        return new LicenseActionImpl(transactionProvider.get());
    }

    @Override
    public DossierFilterAction getDossierFilterAction(Definition definition) {
        checkSessionState();
        sessionTracker().flush();

        return new DossierFilterActionImpl(definition, queryProvider.get(), dataAccess());
    }

    @Override
    public DossierNodeAction getDossierNodeAction(Definition definition, long id) {
        checkSessionState();
        sessionTracker().flush();

        // Only the histogram callback is passed, and each call through it repeats the session
        // check and flush.
        return new ExpandToAction(definition, id, timeProvider.get(), executorService.get(), this::getDossierQueryAction);
    }

    @Override
    public NodeAction getNodeFilterAction(Identifier identifier, TreeLookup treeLookup, long id) {
        checkSessionState();
        sessionTracker().flush();

        // Three references to getDossierQueryAction and one to getDossierFilterAction are passed
        // as separate callbacks, and every call through any of them repeats the session check and
        // flush.
        return new UpdateNodeAction(identifier, treeLookup, timeProvider.get(), id, executorService.get(), queryProvider.get(), viewProvider.get(), this::getDossierQueryAction, this::getDossierQueryAction, this::getDossierQueryAction, this::getDossierFilterAction, dataAccess());
    }

    @Override
    public ObjectDossierAction getSelectionAction(Identifier identifier, CategoryClause categoryClause) {
        checkSessionState();
        sessionTracker().flush();

        return new ObjectDossierComputation(identifier, categoryClause, serviceProvider.get(), stateProvider.get(), sessionProvider.get(), viewProvider.get(), dataAccess());
    }

    @Override
    public ExpansionOptionsAction getNodeAction(Identifier identifier) {
        checkSessionState();
        sessionTracker().flush();

        return new ExpansionOptionsComputation(identifier, serviceProvider.get(), sessionProvider.get(), this::getDossierFilterAction);
    }

    @Override
    public RelationAction getRelationAction(Identifier identifier, TopRelation topRelation, Direction direction, Category2 categoryDescriptionWithoutCount, long id) {
        checkSessionState();
        sessionTracker().flush();

        // Each histogram action the relation action requests comes back through
        // getDossierQueryAction, with its own session check.
        return new NodeQueryAction(identifier, topRelation, direction, categoryDescriptionWithoutCount, id, serviceProvider.get(), sessionProvider.get(), this::getDossierQueryAction);
    }

    @Override
    public NodeDetailsAction getDossierExplorationAction(Dossier dossierDescription) {
        checkSessionState();
        sessionTracker().flush();

        // The stream builder is supplied as a callback, so it is created only when the details
        // action asks for it.
        return new NodeDetailsAction2(dossierDescription, this::getExplorationHistory, dataAccess());
    }

    @Override
    public ActionBase getExplorationResultAction(Dossier dossierDescription) {
        checkSessionState();
        // Exports invalidate the "exportCsv" usage entry instead of flushing, and limitedCsvAction
        // repeats both the check and the invalidation before building.
        sessionTracker().invalidate("exportCsv");

        // The lambda builds the actual export, and limitedCsvAction decides whether it is wrapped
        // in a license limit.
        return limitedCsvAction(dossierDescription, e -> new CsvExportAction(e, this::getExplorationHistory, dataAccess()));
    }

    @Override
    public DossierQueryAction2 getExplorationStateAction(Dossier dossierDescription) {
        checkSessionState();
        sessionTracker().flush();

        return new DossierQueryBuilder(dossierDescription, policyProvider.get());
    }

    @Override
    public RelationDetailsAction getRelationDetailsAction(DossierQuery dossierQuery) {
        checkSessionState();
        sessionTracker().flush();

        // Relation rows are streamed through getRelationHistory, which runs no session check of
        // its own.
        return new RelationDetailsActionImpl(dossierQuery, timeProvider.get(), executorService.get(), listProvider.get(), this::getRelationHistory, dataAccess());
    }

    @Override
    public ActionBase getRelationResultAction(DossierQuery dossierQuery) {
        checkSessionState();
        sessionTracker().invalidate("exportCsv");

        return limitedCsvAction(dossierQuery, e -> new DossierCsvExportAction(e, listProvider.get(), this::getRelationHistory, dataAccess()));
    }

    @Override
    public QueryAction getRelationStateAction(DossierQuery dossierQuery) {
        checkSessionState();
        sessionTracker().flush();

        return new DossierQueryAction(dossierQuery, policyProvider.get());
    }

    @Override
    public QueryAction3 getSavedQueryAction(Node2 node) {
        checkSessionState();
        // Showing a query invalidates the "showQuery" usage entry instead of flushing.
        sessionTracker().invalidate("showQuery");

        return new DescriptionQueryAction(node, policyProvider.get());
    }

    @Override
    public SavedQueryResultAction getSavedQueryResultAction(Node2 node) {
        checkSessionState();
        sessionTracker().flush();

        return new SavedQueryResultActionImpl(node, dataAccess());
    }

    @Override
    public SavedExplorationListAction2 getSavedExplorationAction() {
        checkSessionState();
        sessionTracker().invalidate("savedExplorations");

        // Listing saved explorations invalidates the "savedExplorations" entry.
        return new SavedExplorationListAction(modelStore.get());
    }

    @Override
    public SavedExplorationAction getSavedExplorationWith(SavedExplorationDTO savedExplorationDTO, @Nullable Identifier identifier, SaveOption... saveOptions) {
        checkSessionState();
        // Counts the exploration before it is saved, so the stored count becomes the number
        // already stored plus one: with 4 saved, it becomes 5.
        sessionTracker().incrementExplorations();

        return new SaveExplorationAction(savedExplorationDTO, identifier, modelStore.get(), metaStore.get(), cacheProvider.get(), storeProvider.get(), listProvider.get(), dataAccess(), saveOptions);
    }

    @Override
    public SavedExplorationAction2 getSavedExplorationState(SavedExplorationDTO savedExplorationDTO) {
        checkSessionState();
        // Update and delete re-sync the count to the number currently stored rather than adjusting
        // it by one.
        sessionTracker().syncExplorationCount();

        return new UpdateSavedExplorationAction(savedExplorationDTO, modelStore.get(), metaStore.get(), cacheProvider.get(), storeProvider.get(), listProvider.get(), dataAccess());
    }

    @Override
    public SavedExplorationAction2 deleteSavedExploration(SavedExplorationDTO exploration) {
        checkSessionState();
        sessionTracker().syncExplorationCount();

        // Differs from the update only by the option that turns off rollback on failure.
        return new UpdateSavedExplorationAction(exploration, modelStore.get(), metaStore .get(), cacheProvider .get(), storeProvider .get(), listProvider .get(), dataAccess(), UpdateSavedExplorationOption.DO_NOT_ROLLBACK_ON_FAILURE);
    }

    /**
     * The folder list, create and update actions built here, and the delete action at
     * getNodeStatus, run no session check and touch no usage counter.
     */
    @Override
    public FolderListAction getFolderAction() {
        return new FolderListComputation(metaStore.get(), modelStore.get());
    }

    @Override
    public FolderStateAction getFolderState(FolderDTO folderDTO) {
        return new CreateFolderAction(modelStore.get(), metaStore.get(), folderDTO);
    }

    @Override
    public FolderAction getFolderDetails(FolderDTO folderDTO) {
        return new UpdateFolderAction(modelStore.get(), metaStore.get(), folderDTO);
    }

    @Override
    public NodeStatusAction getNodeStatus(Identifier identifier, boolean forceDelete) {
        // getNodeDetails is handed over as a callback, and each call through it runs the session
        // check and invalidates "savedExplorations".
        return new DeleteFolderAction(identifier, forceDelete, modelStore.get(), metaStore.get(), this::getNodeDetails);
    }

    @Override
    public NodeDetailsAction3 getNodeDetails(Identifier identifier) {
        checkSessionState();
        sessionTracker().invalidate("savedExplorations");

        return new DeleteElementAction(identifier, modelStore.get(), metaStore.get());
    }

    @Override
    public CreateActionFactory getSessionExecutor(CustomCategoryView customCategoryWithId, CreateCustomCategoryOption... options) {
            // The custom category actions skip checkSessionState; creation raises the stored
            // category count to existing plus one before the action runs.
            sessionTracker().incrementCategories();

            return new CreateCustomCategoryActionImpl(customCategoryWithId, repositoryProvider.get(), dossierProvider.get(), storeProvider.get(), categoryProvider.get(), modelStore.get(), modelSupplier(), dataAccess(), options);
    }

    @Override
    public NodeChildrenAction getNodeChildren(Identifier identifier, boolean forceDelete) {
        // Deleting a custom category only invalidates "customCategories"; in a forced delete,
        // dependent explorations are removed through the getNodeDetails callback passed below.
        sessionTracker().invalidate("customCategories");

        return new CustomCategoryUpdateAction(identifier, forceDelete, repositoryProvider.get(), dossierProvider.get(), categoryProvider.get(), modelStore.get(), this::getNodeDetails, modelSupplier(), dataAccess());
    }

    @Override
    public CustomCategoryAction getSessionState(CustomCategoryView customCategoryWithoutId, boolean replaceEnabled) {
        // syncCategoryCount also re-syncs the saved exploration count when explorations use this
        // category.
        sessionTracker().syncCategoryCount(customCategoryWithoutId);

        return new UpdateCustomCategoryAction2(customCategoryWithoutId, replaceEnabled, repositoryProvider.get(), dossierProvider.get(), categoryProvider.get(), storeProvider.get(), modelStore.get(), modelSupplier(), this::getNodeDetails, dataAccess());
    }

    @Override
    public UpdateCustomCategoryAction getSessionInfo(CustomCategoryView customCategoryWithoutId) {
        sessionTracker().syncCategoryCount(customCategoryWithoutId);

        return new UpdateCustomCategoryActionImpl(customCategoryWithoutId, repositoryProvider.get(), dossierProvider.get(), modelStore.get(), categoryProvider.get(), modelSupplier(), dataAccess());
    }

    @Override
    public ReplaceCustomCategoryAction getLinkAction(Identifier identifier1, Identifier identifier2, String s1, String s2, boolean allSiblings) {
        sessionTracker().invalidate("customCategories");

        // The replace action gets two callbacks: getNodeAction, which checks the session and
        // flushes, and getNodeDetails, which checks the session and invalidates
        // "savedExplorations".
        return new ReplaceCustomCategoryActionImpl(identifier1, identifier2, s1, s2, allSiblings, dossierProvider.get(), this::getNodeAction, this::getNodeDetails, modelSupplier(), dataAccess());
    }

    @Override
    public QueryResultAction getQueryResult(Node2 node, Definition definition, long id) {
        checkSessionState();
        sessionTracker().flush();

        return new ExpandNodeAction(
            node,
            definition,
            id,
            queryProvider.get(),
            timeProvider.get(),
            executorService.get(),
            viewProvider.get(),
            this::getDossierFilterAction,
            this::getDossierQueryAction,
            dataAccess());
    }


    @Override
    public ConfigurationAction getConfiguration() {
        checkSessionState();
        sessionTracker().invalidate("customCategories");

        return new CustomCategoryListAction(dossierProvider.get());
    }

    @Override
    public CacheAction getCache() {
        checkSessionState();
        // Deleting user data invalidates "deleteUserData", and the action receives both
        // exploration stores, the category definition source, the object store and the category
        // graph.
        sessionTracker().invalidate("deleteUserData");

        return new DeleteUserDataAction(modelStore.get(), metaStore.get(), dossierProvider .get(), categoryProvider .get(), repositoryProvider .get());
    }

    @Override
    public ReloadAnswerAction getCompactView(boolean licenseFlushed) {
        // The reload and metrics actions are built with no session or usage steps.
        return new ReloadActionImpl(licenseFlushed, context);
    }

    @Override
    public MetricsAction getMetrics() {
        return new BackendVersionAction();
    }

    @Override
    public SessionAction getDossierStatus() {
        // Session management checks only the license through requireSession, not the session id
        // through checkSessionState.
        requireSession();

        return new SessionActionImpl(lockProvider.get());
    }

    @Override
    public SessionQueryAction getDossierSession() {
        requireSession();

        // Refresh and clear need a current session id, and requireCurrentModel throws
        // SessionRequiredException when there is none.
        return new RefreshSessionAction(requireCurrentModel(), lockProvider.get());
    }


    @Override
    public ConnectionStatusAction getConnectionStatus() {
        requireSession();

        return new ClearUserDataAction(requireCurrentModel(), lockProvider.get());
    }

    @Override
    public VoidAction getDossierInfo() {
        // The reset action gets the whole context with no checks.
        return new ResetContextAction(context);
    }

    /**
     * Throws SessionNotAllowedException unless the license requires sessions; it is reached when a
     * session id is in play and from the session management methods.
     */
    private void requireSession(){
        if(!transactionProvider.get().getLicense().isSessionRequired()){
            throw new SessionNotAllowedException();
        }
    }

    /**
     * The reverse case: with no session id, a license that requires sessions makes the request
     * fail with SessionRequiredException.
     */
    private void requireNoSession(){
        if(transactionProvider.get().getLicense().isSessionRequired()){
            throw new SessionRequiredException();
        }
    }

    private SessionIdentifier requireCurrentModel(){
        return currentModelProvider.get().orElseThrow(SessionRequiredException::new);
    }

    private void checkSessionState(){
        // a non-empty session id must be backed by a license that uses sessions and a known session
        boolean sessionRequired = currentModelProvider.get().isPresent() && !currentModelProvider.get().get().value().isEmpty();
        if(sessionRequired){
            requireSession();
            // The session manager verifies the id only after the license check has passed.
            lockProvider.get().verifySession(requireCurrentModel());
        }
        else{
            requireNoSession();
        }
    }

    /**
     * A new QuotaChecker is built on each call from the current services, so no counts carry over
     * between calls.
     */
    private QuotaChecker sessionTracker(){
        return QuotaChecker.create(auditProvider.get(), dossierProvider.get(), modelStore.get());
    }

    @Override
    public ObjectStreamBuilder getExplorationHistory(Dossier dossierDescription){
        // Used as a callback by the node details and node export actions; building it runs no
        // session check.
        return new ObjectStreamBuilder(dossierDescription, queryProvider.get(), storeProvider.get(), stateProvider.get(), viewProvider.get());
    }

    @Override
    public RelationStreamSource getRelationHistory(DossierQuery dossierQuery) {
        // Used as a callback by the relation details and relation export actions; building it runs
        // no session check.
        return new ExportStreamAction(dossierQuery, listProvider.get(), modelProvider.get(), serviceProvider.get(), viewProvider.get(), pathProvider.get(), limitProvider.get());
    }

    /**
     * Centralises the license limit for both CSV exports, whichever query type they export.
     */
    private <DESCRIPTION extends DossierQuery2> ActionBase limitedCsvAction(DESCRIPTION query, Function<DESCRIPTION, ActionBase> exportFactory ){
        checkSessionState();

        // The counter is invalidated here directly, after the caller already did so through a
        // QuotaChecker.
        auditProvider.get().invalidate("exportCsv");

        // An empty Optional means the license sets no limit for "exportCsv".
        Optional<Integer> limitFromInvalidation = transactionProvider.get().getLimit("exportCsv");

        // without a configured limit the export is not restricted
        if(limitFromInvalidation.isEmpty()){
            Logger.debug("Unlimited csv feature.");
            return exportFactory.apply(query);
        }
        else{
            Logger.debug("Limited csv feature");
            // The limit is applied to the query before the export factory builds the export, and
            // the result is then wrapped with the same limit and the bound messages. For example,
            // a limit of 500 makes the factory receive applyLicenseLimit(500, query).
            return new LicenseLimitedCsvAction<>(exportFactory.apply(LicenseLimitedCsvAction.applyLicenseLimit(limitFromInvalidation.get(), query)), limitFromInvalidation.get(), configProvider.get());
        }
    }

    private ServiceFactory dataAccess(){
        // Like the providers, this resolves the service factory at each call, so every action gets
        // the one current when it was built.
        return context.getServerContext().getServiceFactory();
    }
}
