/*
 * Each route is turned into an action built from the services of one user context. Several actions
 * get method references back into this factory: expansionOptions, histograms, expansion,
 * deleteExploration, nodeDossierSource and connectionSource. Work those actions start later
 * therefore repeats the checks or reads services afresh. Routes for init, license, backend
 * version, folders, paths, reload and sessions do not call checkSessionState directly. Category
 * and object routes build their node under the same generated id that a node expansion uses.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.UserContext;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.IdNotInTreeStateException;
import de.cybenix.semspect.server.core.error.FeatureNotAllowedException;
import de.cybenix.semspect.server.core.error.SessionRequiredException;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.GetFullIdentifierDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.RenderedIdentifierPayloadDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.graph.NodeFactory;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.utils.transaction.TransactionType;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.tinylog.Logger;

/**
 * Builds one action per request from the services of the request's user context. Most methods
 * first run the session check and then bring the usage counters in step with the license, either
 * by resetting the cached allowances or by checking the named allowance, before they construct
 * the action. Every service is read from the context at the moment a method is called.
 */
public class DefaultActionFactory implements ActionFactory {

    /**
     * The fixed identifier of a node generated for a category or an expansion; routes that build
     * such a node look it up by this identifier.
     */
    private static final String GENERATED_NODE_ID = "gen_id";

    /**
     * The factory's only state. Every service is looked up through it on demand, so one factory
     * follows changes to the user context's request context.
     */
    private final UserContext context;

    /**
     * Package-private; code outside the package goes through create.
     */
    DefaultActionFactory(UserContext context) {
        this.context = context;
    }

    public static DefaultActionFactory create(UserContext context) {
        return new DefaultActionFactory(context);
    }

    /**
     * The lambda reads the request context only when get() runs, so an action sees the services
     * current at that moment.
     */
    private <T> Supplier<T> provide(Function<RequestContext, T> service) {
        return () -> service.apply(context.getRequestContext());
    }

    /**
     * Built once per factory, but each get() resolves the service bundle again through provide.
     * That is why the methods below call get() at each use instead of keeping the result.
     */
    private final Supplier<ServiceFactory> serviceFactory = provide(RequestContext::serviceBundle);

    // exploration start and general information

    @Override
    public Action<?> createInitAction() {
        // Built without a session check or a usage-counter update. The version is read after the
        // transaction has set it up.
        return () -> new InitAnswerDTO()
                .setBackendDataVersion(process().revisionTracker().getCurrentRevision().asString());
    }

    @Override
    public Action<?> createInfoAction() {
        checkSessionState();
        // The info route resets the cached allowances before building, like most read routes.
        counter().clearCache();

        // The backend version comes from the version provider; the info action is wrapped to add
        // the usage and license data.
        RequestContext process = process();
        // The inner action gets the service bundle resolved now; the wrapper gets the feature gate
        // and license allowances.
        return new LicensedInfoAction(
                new InfoActionImpl(process.categoryLabeler(), process.relationGraph(), process.messageLookup(),
                        process.dossierRenderer(), process.versionProvider(), process.revisionTracker(),
                        serviceFactory.get()),
                process.featureGate(),
                process.licenseAllowances());
    }

    @Override
    public Action<?> createLicenseAction() {
        // Built without a session check or a usage-counter update.
        return new LicenseFetchAction(process().licenseAllowances());
    }

    @Override
    public Action<?> createBackendVersionAction() {
        // Like init and license, this route runs no session check and leaves the usage counters
        // alone.
        return new BackendVersionActionImpl(process().versionProvider());
    }

    // categories

    @Override
    public Action<?> createCategoriesAction() {
        checkSessionState();
        counter().clearCache();

        return new CategoryForestActionImpl(process().categoryLabeler(), serviceFactory.get());
    }

    @Override
    public Action<?> createStartWithCategoryAction(String categoryId, long maxObjects) {
        checkSessionState();
        counter().clearCache();

        // The follow-up expansion options and histograms go through this factory again, so each
        // of them runs the session check as well.
        RequestContext process = process();
        // The concept is resolved from the category id while the action is built. The follow-up
        // actions are passed as method references rather than built here.
        return new NodeLoadAction(process.dossierRenderer(),
                process.labeler(),
                toConcept(categoryId),
                maxObjects,
                process.executor(),
                process.categoryLabeler(),
                this::expansionOptions,
                this::histograms,
                serviceFactory.get());
    }

    @Override
    public Action<?> createCategoryExpansionOptionsAction(String categoryId) {
        // The route itself runs no checks, because expansionOptions, histograms and objectCount do
        // them. The node gets the same generated id that an expansion uses.
        return expansionOptions(categoryNode(categoryId));
    }

    @Override
    public Action<?> createCategoryHistogramsAction(String categoryId) {
        return histograms(categoryNode(categoryId));
    }

    @Override
    public Action<?> createCategoryObjectCountAction(String categoryId) {
        return objectCount(categoryNode(categoryId));
    }

    // nodes of the exploration tree

    /**
     * The expansion is added to the passed state before the tree is mapped, so the generated node
     * is part of the mapped tree.
     */
    @Override
    public Action<?> createExpandNodeAction(String nodeId, String relationId, String direction, String categoryId,
                                            TreeStateNodeDTO state, long maxObjects) {
        checkSessionState();
        counter().clearCache();

        // Mutates the caller's state. An unknown nodeId throws IdNotInTreeStateException before
        // anything is added.
        TreeStateNodeDTO source = TreeStateNodeDTO.getNodeWithId(state, nodeId)
                .orElseThrow(() -> new IdNotInTreeStateException(nodeId, state));
        source.addExpansion(GENERATED_NODE_ID, relationId, categoryId, toDirection(direction));
        // treeNode maps the extended state and throws BadRequestException if the generated node
        // maps to an object rather than a group.
        FilteredNode expanded = treeNode(state, GENERATED_NODE_ID);

        RequestContext process = process();
        // The lambda delegates to expansion, so each expansion the action starts repeats the
        // session check and counter reset.
        return new ExpandNodeAction(expanded, maxObjects, process.labeler(), process.executor(),
                (parent, node, max) -> expansion(parent, node, max));
    }

    @Override
    public Action<?> createUpdateNodeAction(String nodeId, TreeStateNodeDTO state, long maxObjects) {
        checkSessionState();
        counter().clearCache();

        FilteredNode node = treeNode(state, nodeId);
        // The node serves as both source and target of the expansion.
        return expansion(node, node, maxObjects);
    }

    @Override
    public Action<?> createNodeDetailsAction(String nodeId, String language, long limit, long offset,
                                             @Nullable String sort, String order, TreeStateNodeDTO state,
                                             List<AbstractFilterDTO> filters) {
        checkSessionState();
        counter().clearCache();

        // The query builder takes offset before limit, the reverse of this method's parameter
        // order; limit 20 and offset 40 arrive as (40, 20).
        PlainDossierQuery dossier = serviceFactory.get().createNodeQueryBuilder()
                .buildQuery(nodeId, language, offset, limit, sort, order, state, filters);
        // nodeDossierSource is passed as a reference, so the action builds its stream source
        // later, from the services current then.
        return new NodeDetailsFetchAction(dossier, this::nodeDossierSource, serviceFactory.get());
    }

    @Override
    public Action<?> createNodeDetailsCsvAction(String nodeId, String language, long limit, long offset,
                                                @Nullable String sort, String order, List<String> selectedFieldIds,
                                                TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        checkSessionState();
        // The CSV routes check the export allowance in place of the counter-cache reset.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.EXPORT_CSV);

        PlainDossierQuery dossier = serviceFactory.get().createNodeQueryBuilder()
                .buildQueryWithProperties(nodeId, language, offset, limit, sort, order, selectedFieldIds, state, filters);
        // The lambda lets limitedCsvAction pass either the original query or one cut to the
        // license limit.
        return limitedCsvAction(dossier,
                query -> new DossierCsvExportAction(query, this::nodeDossierSource, serviceFactory.get()));
    }

    @Override
    public Action<?> createNodeDetailsQueryAction(String nodeId, String language, long limit, long offset,
                                                  @Nullable String sort, String order, List<String> selectedFieldIds,
                                                  TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        checkSessionState();
        counter().clearCache();

        // buildSortedQuery gets the same arguments as the CSV builder, selected field ids
        // included.
        PlainDossierQuery dossier = serviceFactory.get().createNodeQueryBuilder()
                .buildSortedQuery(nodeId, language, offset, limit, sort, order, selectedFieldIds, state, filters);
        return new QueryBuildAction(dossier, process().labelProvider());
    }

    @Override
    public Action<?> createExpansionOptionsAction(String nodeId, TreeStateNodeDTO state) {
        // Checks happen inside expansionOptions, histograms and objectCount, as on the category
        // routes.
        return expansionOptions(treeNode(state, nodeId));
    }

    @Override
    public Action<?> createHistogramsAction(String nodeId, TreeStateNodeDTO state) {
        return histograms(treeNode(state, nodeId));
    }

    @Override
    public Action<?> createObjectCountAction(String nodeId, TreeStateNodeDTO state) {
        return objectCount(treeNode(state, nodeId));
    }

    /**
     * The query of the node's objects, without paging, sorting or column selection.
     */
    @Override
    public Action<?> createQueryAction(String nodeId, TreeStateNodeDTO state) {
        checkSessionState();
        // Gated by the show-query allowance rather than the counter reset.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.SHOW_QUERY);

        PlainDossierQuery dossier = serviceFactory.get().createNodeQueryBuilder()
                .buildQuery(nodeId, null, 0, -1, null, "asc", state, List.of());
        return new QueryBuildAction(dossier, process().labelProvider());
    }

    @Override
    public Action<?> createDescriptionAction(String nodeId, TreeStateNodeDTO state) {
        checkSessionState();
        counter().clearCache();

        // Uses the mapped result directly, without the group cast of treeNode, so this route also
        // accepts a node that maps to an object.
        return new NodeTreeDescriptionActionImpl(treePath(state, nodeId).getNodeResult(), serviceFactory.get());
    }

    // objects

    @Override
    public Action<?> createObjectDossierAction(String objectId, List<List<String>> categoryIds) {
        checkSessionState();
        counter().clearCache();

        RequestContext process = process();
        // The category id lists are parsed into selections here, once, before the action exists.
        return new ObjectDossierFetchAction(toIdentifier(objectId),
                serviceFactory.get().createSelectionParser().parse(categoryIds),
                process.dossierRenderer(),
                process.dossierFieldService(),
                process.localizedMessages(),
                process.viewFactory(),
                serviceFactory.get());
    }

    /**
     * The options of a single object are those of a node holding only that object.
     */
    @Override
    public Action<?> createObjectExpansionOptionsAction(String objectId) {
        // expansionOptions runs the session check and counter reset for this route.
        return expansionOptions(objectNode(objectId));
    }

    @Override
    public Action<?> createExpandObjectAction(String objectId, String relationId, String direction, String categoryId,
                                              long maxObjects) {
        checkSessionState();
        counter().clearCache();

        RequestContext process = process();
        // The relation id becomes a concept through ModelFactory.topConceptOf, while the category
        // id goes through the category labeler. The callback expands a node onto itself.
        return new RelatedNodesAction(toIdentifier(objectId),
                ModelFactory.topConceptOf(relationId),
                toDirection(direction),
                toConcept(categoryId),
                maxObjects,
                process.dossierRenderer(),
                process.localizedMessages(),
                (node, max) -> expansion(node, node, max));
    }

    // relation (connection) details

    @Override
    public Action<?> createConnectionDetailsAction(String nodeId, String language, long limit, long offset,
                                                   @Nullable String sort, String order, TreeStateNodeDTO state,
                                                   List<AbstractFilterDTO> filters) {
        checkSessionState();
        counter().clearCache();

        // The connection routes use the definition query builder; offset again comes before limit.
        DossierEntry dossier = serviceFactory.get().createDefinitionQueryBuilder()
                .buildCountQuery(nodeId, language, offset, limit, sort, order, state, filters);
        RequestContext process = process();
        return new ConnectionDetailsActionImpl(dossier, process.labeler(), process.executor(),
                process.dossierViewService(), this::connectionSource, serviceFactory.get());
    }

    @Override
    public Action<?> createConnectionDetailsCsvAction(String nodeId, String language, long limit, long offset,
                                                      @Nullable String sort, String order,
                                                      List<String> selectedFieldIds, TreeStateNodeDTO state,
                                                      List<AbstractFilterDTO> filters) {
        checkSessionState();
        // As on the node CSV route, the export allowance replaces the counter reset.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.EXPORT_CSV);

        DossierEntry dossier = serviceFactory.get().createDefinitionQueryBuilder()
                .buildBatchQuery(nodeId, language, offset, limit, sort, order, selectedFieldIds, state, filters);
        // process() is called inside the lambda, so the view service is read when limitedCsvAction
        // applies the factory.
        return limitedCsvAction(dossier,
                query -> new CsvExportActionImpl(query, process().dossierViewService(), this::connectionSource,
                        serviceFactory.get()));
    }

    @Override
    public Action<?> createConnectionDetailsQueryAction(String nodeId, String language, long limit, long offset,
                                                        @Nullable String sort, String order,
                                                        List<String> selectedFieldIds, TreeStateNodeDTO state,
                                                        List<AbstractFilterDTO> filters) {
        checkSessionState();
        counter().clearCache();

        // buildPagedQuery also receives the selected field ids.
        DossierEntry dossier = serviceFactory.get().createDefinitionQueryBuilder()
                .buildPagedQuery(nodeId, language, offset, limit, sort, order, selectedFieldIds, state, filters);
        return new QueryActionImpl(dossier, process().labelProvider());
    }

    // identifiers

    @Override
    public Action<?> createFullIdentifierAction(String identifier) {
        // Only the session check; no counter update and no allowance check.
        checkSessionState();

        ServerSettings resolver = process().serverSettings();
        // The settings object is captured now, but the name is resolved only when the action runs.
        return () -> new GetFullIdentifierDTO(resolver.resolveName(identifier));
    }

    /**
     * Web identifiers become a redirect when the URL policy allows them; data identifiers are
     * decoded into their bytes and mime type.
     */
    @Override
    public Action<?> createRenderedIdentifierAction(String identifier) {
        checkSessionState();

        ServerSettings resolver = process().serverSettings();
        // Resolution and the URL policy check run when the action executes, so a refused
        // identifier fails then, not while the action is built.
        return () -> renderIdentifier(resolver, identifier);
    }

    /**
     * The URL policy allows data identifiers by their mime type and redirects by the URL's domain.
     */
    static RenderedIdentifierPayloadDTO renderIdentifier(ServerSettings resolver, String identifier) {
        String resolved = resolver.resolveName(identifier);
        // A case-insensitive test of the first five characters, so "DATA:text/plain,x" also takes
        // the data path.
        if (resolved.regionMatches(true, 0, "data:", 0, 5)) {
            RenderedIdentifierPayloadDTO payload = decodeDataIdentifier(resolved);
            // The payload is decoded before the mime type is checked, so an invalid Base64 payload
            // throws IllegalArgumentException before the policy is consulted.
            if (!resolver.urlSettings().isAllowed(payload.getMimeType())) {
                throw new BadRequestException("Identifier is not an allowed data URL: " + identifier);
            }
            return payload;
        }
        if (!resolver.urlSettings().getUrlPatterns().contains(URI.create(resolved).getHost())) {
            throw new BadRequestException("Identifier is not an allowed URL: " + identifier);
        }
        return RenderedIdentifierPayloadDTO.forRedirect(resolved);
    }

    // saved explorations and their folders

    @Override
    public Action<?> createListSavedExplorationsAction() {
        checkSessionState();
        // Listing needs the saved-explorations allowance.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.SAVED_EXPLORATIONS);

        return new SavedExplorationListAction(process().savedExplorationStore());
    }

    /**
     * A null or blank folder id saves into the root folder. The exploration gets a new id.
     */
    @Override
    public Action<?> createSaveExplorationAction(TreeStateNodeDTO state, String label, String description,
                                                 @Nullable String folderId) {
        checkSessionState();
        // Counts the exploration about to be saved: the stored number plus one.
        counter().incrementSavedExplorationCount();

        // No id is set; the save action is given CREATE_NEW_ID instead.
        SavedExplorationDTO exploration = new SavedExplorationDTO()
                .setLabel(label)
                .setDescription(description)
                .setState(state);
        RequestContext process = process();
        return new SavedExplorationSaveAction(exploration,
                toIdentifierOrRoot(folderId),
                process.savedExplorationStore(),
                process.getFolderService(),
                process.relationGraph(),
                process.definitionStore(),
                process.dossierViewService(),
                serviceFactory.get(),
                ActionOption.CREATE_NEW_ID);
    }

    @Override
    public Action<?> createUpdateExplorationAction(String id, String label, String description,
                                                   TreeStateNodeDTO state) {
        checkSessionState();
        // An update does not change the number of saved explorations.
        counter().refreshSavedExplorationCount();

        // The DTO carries the route's id; unlike the save route, no folder is passed to the
        // action.
        SavedExplorationDTO exploration = new SavedExplorationDTO()
                .setId(id)
                .setLabel(label)
                .setDescription(description)
                .setState(state);
        RequestContext process = process();
        return new UpdateSavedExplorationAction(exploration,
                process.savedExplorationStore(),
                process.getFolderService(),
                process.relationGraph(),
                process.definitionStore(),
                process.dossierViewService(),
                serviceFactory.get());
    }

    @Override
    public Action<?> createDeleteExplorationAction(String id) {
        // deleteExploration runs the session and allowance checks; folder and category deletions
        // call back into it as well.
        return deleteExploration(toIdentifier(id));
    }

    @Override
    public Action<?> createListFoldersAction() {
        // Folder routes run no session check and leave the usage counters alone.
        RequestContext process = process();
        return new ListFoldersActionImpl(process.getFolderService(), process.savedExplorationStore());
    }

    /**
     * The folder DTO is changed in place: a null or blank parent becomes the root folder.
     */
    @Override
    public Action<?> createCreateFolderAction(FolderDTO folder) {
        // asString turns the resolved identifier back into the string form the DTO stores.
        folder.setParentId(toIdentifierOrRoot(folder.getParentId()).asString());
        RequestContext process = process();
        return new CreateFolderActionImpl(process.savedExplorationStore(), process.getFolderService(), folder);
    }

    @Override
    public Action<?> createUpdateFolderAction(FolderDTO folder) {
        RequestContext process = process();
        // The DTO is passed as given; unlike creation, a blank parent is not replaced here.
        return new UpdateFolderActionImpl(process.savedExplorationStore(), process.getFolderService(), folder);
    }

    /**
     * The explorations in the folder are deleted through this factory, so each deletion runs the
     * session check.
     */
    @Override
    public Action<?> createDeleteFolderAction(String id, boolean recursive) {
        RequestContext process = process();
        // recursive reaches the action unchanged.
        return new DeleteFolderActionImpl(toIdentifier(id), recursive, process.savedExplorationStore(),
                process.getFolderService(), this::deleteExploration);
    }

    // paths (custom categories)

    @Override
    public Action<?> createListPathsAction() {
        checkSessionState();
        // Listing paths checks the custom-category allowance; the save, rename and update routes
        // do not check it here.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.CUSTOM_CATEGORIES);

        return new CustomCategoryListActionImpl(process().customCategoryStore());
    }

    @Override
    public Action<?> createSavePathAction(CustomCategoryDefinitionDTO path) {
        // Counts the category about to be created: the stored number plus one.
        counter().incrementCustomCategoryCount();

        // A new path asks for both a new id and a new database id; an update asks only for a new
        // database id.
        return saveCategory(toCategoryDefinition(path),
                RollbackOption.CREATE_NEW_ID, RollbackOption.CREATE_NEW_DATABASE_ID);
    }

    /**
     * Changes label and description; the stored state is kept.
     */
    @Override
    public Action<?> createRenamePathAction(CustomCategoryDefinitionDTO path) {
        CategoryDefinition definition = toCategoryDefinition(path);
        counter().refreshCustomCategoryCount(definition);

        RequestContext process = process();
        // Unlike saveCategory, the rename action gets no definition store, but it does get the
        // data-version supplier.
        return new CustomCategoryUpdateAction(definition,
                process.categoryLabeler(),
                process.customCategoryStore(),
                process.savedExplorationStore(),
                process.modelAccess(),
                dataVersion(),
                serviceFactory.get());
    }

    /**
     * Replaces the state of a path: the stored path is deleted (with its dependents when forced,
     * otherwise a path others depend on is refused) and the new definition is stored under the same
     * id with a new database id.
     */
    @Override
    public Action<?> createUpdatePathAction(CustomCategoryDefinitionDTO path, boolean force) {
        CategoryDefinition definition = toCategoryDefinition(path);
        counter().refreshCustomCategoryCount(definition);

        // Both actions are built here, before either runs; the delete uses the id from the DTO.
        Identifier id = toIdentifier(path.getId());
        BackendDataVersionAction delete = deleteCategory(id, force);
        CustomCategoryResultAction save = saveCategory(definition, RollbackOption.CREATE_NEW_DATABASE_ID);
        // The delete runs first and its result is dropped; if it throws, the save never runs. The
        // save reuses the id the delete has just freed.
        return () -> {
            delete.execute();
            return save.execute();
        };
    }

    @Override
    public Action<?> createDeletePathAction(String id, boolean force) {
        // Checks the allowance but not the session state.
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.CUSTOM_CATEGORIES);

        return deleteCategory(toIdentifier(id), force);
    }

    // user data, reload and sessions

    @Override
    public Action<?> createDeleteUserDataAction() {
        checkSessionState();
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.DELETE_USER_DATA);

        RequestContext process = process();
        return new DeleteAllUserDataAction(process.savedExplorationStore(), process.getFolderService(),
                process.customCategoryStore(), process.modelAccess(), process.categoryLabeler());
    }

    @Override
    public Action<?> createReloadAction(boolean force) {
        // Gets the whole user context rather than a request context, and runs no checks.
        return new ReloadActionImpl(force, context);
    }

    @Override
    public Action<?> createReloadConfigAction() {
        // Like reload, this gets the user context itself and runs no checks.
        return new ClearContextAction(context);
    }

    /**
     * Only allowed when the license uses sessions.
     */
    @Override
    public Action<?> createOpenSessionAction() {
        // requireSession only checks the license; it does not look at the request's session id.
        requireSession();

        return new SessionOpenAction(process().sessionManager());
    }

    /**
     * Refreshes the session that the request names; without one, SessionRequiredException.
     */
    @Override
    public Action<?> createRefreshSessionAction() {
        requireSession();

        // requireSessionId throws only when the id is absent; a present but empty id is passed on.
        return new SessionRefresh(requireSessionId(), process().sessionManager());
    }

    @Override
    public Action<?> createCloseSessionAction() {
        requireSession();

        return new WorkspaceDeletionAction(requireSessionId(), process().sessionManager());
    }

    // actions that other actions build through this factory

    private ExpansionOptionsAction expansionOptions(FilteredNode node) {
        // Each helper from here on runs its own session check and counter reset. Actions call
        // these helpers back after construction as well as routes calling them directly.
        checkSessionState();
        counter().clearCache();

        return new ExpansionOptionsActionImpl(node, process().modelQuery(), serviceFactory.get());
    }

    private HistogramsAction histograms(FilteredNode node) {
        checkSessionState();
        counter().clearCache();

        return new HistogramsActionImpl(node, process().modelQuery(), serviceFactory.get());
    }

    private ObjectCountAction objectCount(FilteredNode node) {
        checkSessionState();
        counter().clearCache();

        return new ObjectCountFetchAction(node, process().modelQuery());
    }

    /**
     * The action also gets expansionOptions and histograms as callbacks, so follow-up work it
     * starts repeats the checks.
     */
    private ExpansionAction expansion(Node2 source, FilteredNode target, long maxObjects) {
        checkSessionState();
        counter().clearCache();

        RequestContext process = process();
        return new ExpansionAction(source, target, maxObjects, process.modelQuery(), process.labeler(),
                process.executor(), process.viewFactory(), this::expansionOptions, this::histograms,
                serviceFactory.get());
    }

    /**
     * Runs no checks; the route that built the action has already run them.
     */
    private DossierStreamSource nodeDossierSource(PlainDossierQuery dossier) {
        RequestContext process = process();
        return new ObjectDossierStreamSource(dossier, process.modelQuery(), process.definitionStore(),
                process.dossierFieldService(), process.viewFactory());
    }

    private ResultSupplier connectionSource(DossierEntry dossier) {
        RequestContext process = process();
        return new ResultSupplierImpl(dossier, process.definitionStore(), process.dossierViewService(),
                process.connectionLookup(), process.dossierRenderer(), process.viewFactory(),
                process.dossierPropertyStore(), process.routeName());
    }

    /**
     * The folder and category deletion actions get this as a callback, so every call they make
     * repeats the session and allowance checks.
     */
    private CategoryDeletionAction deleteExploration(Identifier id) {
        checkSessionState();
        process().licenseAllowances().checkNotAllowed(LicenseAllowances.SAVED_EXPLORATIONS);

        RequestContext process = process();
        return new CategoryAndExplorationDeletionAction(id, process.savedExplorationStore(), process.getFolderService());
    }

    /**
     * The options are passed on as given; each route picks which ones to request.
     */
    private CustomCategoryResultAction saveCategory(CategoryDefinition definition, RollbackOption... options) {
        RequestContext process = process();
        return new CustomCategorySaveAction(definition,
                process.categoryLabeler(),
                process.customCategoryStore(),
                process.definitionStore(),
                process.modelAccess(),
                process.savedExplorationStore(),
                dataVersion(),
                serviceFactory.get(),
                options);
    }

    /**
     * The deletion gets deleteExploration as its callback and a supplier that reads the data
     * version at each get().
     */
    private BackendDataVersionAction deleteCategory(Identifier id, boolean force) {
        RequestContext process = process();
        return new BackendDataUpdateAction(id, force,
                process.categoryLabeler(),
                process.customCategoryStore(),
                process.modelAccess(),
                process.savedExplorationStore(),
                this::deleteExploration,
                dataVersion(),
                serviceFactory.get());
    }

    /**
     * CSV exports are cut down to the license limit when the license sets one.
     */
    private <Q extends DossierQuery> Action<?> limitedCsvAction(Q query, Function<Q, CsvAction> exportFactory) {
        // An empty Optional means no limit, and the export action gets the query untouched. With a
        // limit, the query is cut to it first and the resulting action is wrapped with the same
        // limit.
        Optional<Integer> limit = process().licenseAllowances().getLimit2(LicenseAllowances.EXPORT_CSV);
        if (limit.isEmpty()) {
            Logger.debug("Unlimited csv feature.");
            return exportFactory.apply(query);
        }
        Logger.debug("Limited csv feature");
        return new LicenseLimitedCsvAction<>(exportFactory.apply(LicenseLimitedCsvAction.applyLicenseLimit(limit.get(), query)),
                limit.get(), process().messageLookup());
    }

    // session check

    /**
     * A non-empty session id needs a license that uses sessions; no (or an empty) session id needs
     * one that does not.
     */
    private void checkSessionState() {
        // An absent id and an empty one both count as no session: Optional.empty() and "" both
        // give false.
        boolean hasSession = process().sessionId().map(id -> !id.asString().isEmpty()).orElse(false);
        if (hasSession) {
            requireSession();
        } else {
            requireNoSession();
        }
    }

    private void requireSession() {
        // A license without sessions refuses every route that needs one, with
        // FeatureNotAllowedException.
        if (!process().licenseAllowances().getLicense().isSessionRequired()) {
            throw new FeatureNotAllowedException();
        }
    }

    private void requireNoSession() {
        // A request without a session id fails here when the license requires sessions.
        if (process().licenseAllowances().getLicense().isSessionRequired()) {
            throw new SessionRequiredException();
        }
    }

    private SessionIdentifier requireSessionId() {
        return process().sessionId().orElseThrow(SessionRequiredException::new);
    }

    /**
     * A new counter on each call, from the services current at that moment.
     */
    private UserDataCounter counter() {
        RequestContext process = process();
        return UserDataCounter.create(process.featureGate(), process.customCategoryStore(),
                process.savedExplorationStore());
    }

    // argument conversion

    private RequestContext process() {
        // Not cached: each call asks the user context again.
        return context.getRequestContext();
    }

    /**
     * Read on every get(), so an action sees the version at the moment it asks.
     */
    private Supplier<DataVersionId> dataVersion() {
        return () -> process().revisionTracker().getCurrentRevision();
    }

    private FilteredNode categoryNode(String categoryId) {
        // Category nodes use the same generated id as expansions.
        return NodeFactory.createNode(ModelFactory.identifierOf(GENERATED_NODE_ID), toConcept(categoryId));
    }

    private FilteredNode objectNode(String objectId) {
        // A node holding only the given object, with empty selections, an empty property filter,
        // no further entries and the final flag set to true.
        return new FilteredNodeImpl(ModelFactory.identifierOf(GENERATED_NODE_ID), Selections.empty(),
                new FetchStrategy(IdCollection.of(toIdentifier(objectId))), PropertyFilter.EMPTY,
                Collections.emptySet(), true);
    }

    private TreeStatePath treePath(TreeStateNodeDTO state, String nodeId) {
        Identifier id = toIdentifier(nodeId);
        // The whole state is mapped again for every lookup; an id missing from the mapped tree
        // throws IdNotInTreeStateException.
        return serviceFactory.get().createTreeStateMapper()
                .map(state)
                .findNode(id)
                .orElseThrow(() -> new IdNotInTreeStateException(nodeId, state));
    }

    private FilteredNode treeNode(TreeStateNodeDTO state, String nodeId) {
        // Fails with BadRequestException when the node maps to an object rather than a group.
        return treePath(state, nodeId).getNodeResult()
                .castTo(FilteredNode.class, () -> new BadRequestException("Node " + nodeId + " is an object. Must be group"));
    }

    private CategoryDefinition toCategoryDefinition(CustomCategoryDefinitionDTO dto) {
        return serviceFactory.get().createCustomCategoryMapper().toCustomCategory(dto);
    }

    /**
     * The concept the model binds to the id, so that a path's id gives the path's category.
     */
    private Concept toConcept(String categoryId) {
        return process().categoryLabeler().conceptFor(categoryId);
    }

    /**
     * Matches the upper-cased string against the constant names.
     */
    private static Direction toDirection(String direction) {
        // valueOf throws IllegalArgumentException for a name that matches no constant, and a null
        // direction throws NullPointerException. toUpperCase uses the default locale.
        return Direction.valueOf(direction.toUpperCase());
    }

    private static Identifier toIdentifier(String identifier) {
        return ModelFactory.identifierOf(identifier);
    }

    /**
     * Null, empty and whitespace-only ids all map to the root folder.
     */
    private static Identifier toIdentifierOrRoot(@Nullable String identifier) {
        return identifier == null || identifier.isBlank()
                ? ModelFactory.ROOT_FOLDER
                : toIdentifier(identifier);
    }

    /**
     * data:[mime][;base64],payload
     */
    private static RenderedIdentifierPayloadDTO decodeDataIdentifier(String dataIdentifier) {
        // Splits at the first comma, so later commas stay in the payload: "data:,a,b" gives the
        // payload "a,b".
        int comma = dataIdentifier.indexOf(',');
        if (comma < 0) {
            throw new BadRequestException("Malformed data identifier");
        }
        // Index 5 skips the five-character "data:" prefix, whose case the caller has already
        // ignored.
        String header = dataIdentifier.substring(5, comma);
        String payload = dataIdentifier.substring(comma + 1);
        // ";base64" is matched case-sensitively at the end of the header, so a header ending in
        // ";BASE64" goes through the percent-decoding branch.
        boolean base64 = header.endsWith(";base64");
        String mimeType = base64 ? header.substring(0, header.length() - ";base64".length()) : header;
        // Later parameters such as a charset are dropped: "text/plain;charset=utf-8" becomes
        // "text/plain".
        int parameters = mimeType.indexOf(';');
        if (parameters >= 0) {
            mimeType = mimeType.substring(0, parameters);
        }
        if (mimeType.isEmpty()) {
            // An empty media type, as in "data:,hi", becomes text/plain.
            mimeType = "text/plain";
        }
        // Plus signs are escaped as %2B first so URL decoding keeps them as "+" instead of turning
        // them into spaces: "a+b%20c" becomes "a+b c". The decoded text is then encoded as UTF-8
        // bytes. Invalid Base64 throws IllegalArgumentException.
        byte[] bytes = base64
                ? Base64.getDecoder().decode(payload)
                : URLDecoder.decode(payload.replace("+", "%2B"), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
        return RenderedIdentifierPayloadDTO.forBytes(bytes, mimeType);
    }
}
