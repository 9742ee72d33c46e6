/*
 * Turns a route call into a RequestExecutor that the caller runs later. The four collaborators
 * given to the constructor go unchanged into every executor, and each route method adds only its
 * own action function, status mapper, access mode, version rule and route name. A caller hands one
 * route method to apply, which returns the built executor or, if building throws, an executor of a
 * failing action. Every route reaches createRequest or createSimpleRequest, and these two differ
 * only in the body mapper. execute is the one method that runs its executor at once instead of
 * returning it.
 */
package de.cybenix.semspect.server.core.request;

import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.DO_NOT_UPDATE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.INCREMENT_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.DataFieldDTO.wrapBodyInData;
import static de.cybenix.semspect.server.core.request.QueryResult.createdMapper;
import static de.cybenix.semspect.server.core.request.QueryResult.noContentMapper;
import static de.cybenix.semspect.server.core.request.QueryResult.okMapper;
import static de.cybenix.semspect.server.core.request.QueryResult.resetContentMapper;

import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.action.ExceptionMapper;
import de.cybenix.semspect.server.core.action.FailingAction;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Builds one RequestExecutor per route. Each method captures its arguments in a function over the
 * ActionFactory, together with the body mapper (most routes wrap the body under "data"), the
 * status mapping, the access mode, the rule for the backend data version and the route name.
 * Nothing is resolved before the executor runs the action inside its transaction.
 */
public class ResultRequest<O> {
    /**
     * Handed to every executor this builder creates; the builder itself never reads it.
     */
    private final OperationContext context;
    /**
     * Passed with errorMapper into each executor; this class calls neither of them itself.
     */
    private final ExceptionMapper exceptionMapper;
    private final ResultMapper errorMapper;
    /**
     * Turns an executor's result into the caller's type O; the same function serves every route
     * built here.
     */
    private final QueryResultFunction<O> resultFunction;

    /**
     * Stores the collaborators as given, with no null checks.
     */
    public ResultRequest(OperationContext context, ExceptionMapper exceptionMapper, ResultMapper errorMapper,
                         QueryResultFunction<O> resultFunction) {
        this.context = context;
        this.exceptionMapper = exceptionMapper;
        this.errorMapper = errorMapper;
        this.resultFunction = resultFunction;
    }

    /**
     * Builds the executor with the given function. A failure while building (for example a
     * malformed argument) becomes an executor of a failing action, so it takes the same response
     * path as any other request.
     */
    public RequestExecutor<O> apply(Function<ResultRequest<O>, RequestExecutor<O>> factory) {
        // Catches only failures raised while the factory runs. The action lambdas built by the
        // route methods are not evaluated yet, so an exception thrown inside one of them happens
        // later, when the executor runs the action, not here.
        try {
            return factory.apply(this);
        } catch (Throwable throwable) {
            // Catches every Throwable, Errors included. The throwable is captured in the lambda
            // and handed to FailingAction only when the executor asks the factory for its action.
            // The route is UNKNOWN, the access is READ and the data version stays untouched.
            return createSimpleRequest(__ -> FailingAction.of(throwable), QueryResult.throwingMapper(),
                    AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.UNKNOWN);
        }
    }

    /**
     * Runs the backend version request at once, which opens the context of the selected database
     * and so loads it. Returns the converted result.
     */
    public O execute() {
        // Unlike the route methods it calls toResponseEntity itself, so the request runs during
        // this call instead of being returned as an executor.
        return createSimpleRequest(ActionFactory::createBackendVersionAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_BACKEND_VERSION).toResponseEntity();
    }

    // exploration start and general information

    public RequestExecutor<O> init() {
        // Init runs read-write and initializes the backend data version; reload and reloadConfig
        // are the other two routes that do so.
        return createSimpleRequest(ActionFactory::createInitAction, okMapper(),
                AccessMode.READ_WRITE, INITIALIZE_BACKEND_DATA_VERSION, RouteName.INIT);
    }

    public RequestExecutor<O> withInfo() {
        // Read-only, no version change, and the body goes out unwrapped through
        // createSimpleRequest.
        return createSimpleRequest(ActionFactory::createInfoAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_INFO);
    }

    public RequestExecutor<O> getLicense() {
        // Runs read-write, although it leaves the backend data version unchanged.
        return createSimpleRequest(ActionFactory::createLicenseAction, okMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_LICENSE);
    }

    // categories

    public RequestExecutor<O> getCategories() {
        // From here on most routes use createRequest, so their body is wrapped under data. Method
        // references serve actions that take no arguments, lambdas capture the route's arguments.
        return createRequest(ActionFactory::createCategoriesAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CATEGORIES);
    }

    public RequestExecutor<O> withCategory(String categoryId, long maxObjects) {
        // categoryId and maxObjects are captured in the lambda and passed on unchecked when the
        // executor runs; no range check on maxObjects happens here.
        return createRequest(f -> f.createStartWithCategoryAction(categoryId, maxObjects), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.START_WITH_CATEGORY);
    }

    public RequestExecutor<O> withCategoryExpansion(String categoryId) {
        // Same pattern as the category route above: read-only, okMapper and no version change.
        return createRequest(f -> f.createCategoryExpansionOptionsAction(categoryId), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CATEGORY_EXPANSION_OPTIONS);
    }

    public RequestExecutor<O> withCategoryHistograms(String categoryId) {
        return createRequest(f -> f.createCategoryHistogramsAction(categoryId), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CATEGORY_HISTOGRAM);
    }

    public RequestExecutor<O> withCategoryObjectCount(String categoryId) {
        // Only the category id is forwarded; the count itself comes from the factory's action.
        return createRequest(f -> f.createCategoryObjectCountAction(categoryId), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CATEGORY_OBJECT_COUNT);
    }

    // nodes of the exploration tree

    public RequestExecutor<O> expandNode(String nodeId, String relationId, String direction, String categoryId,
                                         TreeStateNodeDTO state, long maxObjects) {
        // All six arguments are captured by reference, so a change to the state object made before
        // the executor runs is the one the action sees.
        return createRequest(f -> f.createExpandNodeAction(nodeId, relationId, direction, categoryId, state, maxObjects),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.EXPAND_NODE);
    }

    public RequestExecutor<O> updateNode(String nodeId, TreeStateNodeDTO state, long maxObjects) {
        // Builds the same factory action as rebuildNode below; the two differ in where the node id
        // comes from and in the route name.
        return createRequest(f -> f.createUpdateNodeAction(nodeId, state, maxObjects), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.UPDATE_NODE);
    }

    /**
     * Rebuilds the node that the state describes: the state's own id is the node id. A null state
     * throws here, while building.
     */
    public RequestExecutor<O> rebuildNode(TreeStateNodeDTO state, long maxObjects) {
        // Read eagerly, outside the lambda, so a null state fails while building and apply turns
        // it into a failing executor.
        String nodeId = state.getId();
        return createRequest(f -> f.createUpdateNodeAction(nodeId, state, maxObjects), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.REBUILD_NODE);
    }

    public RequestExecutor<O> getNodeDetails(String nodeId, String language, long limit, long offset,
                                             @Nullable String sort, String order, TreeStateNodeDTO state,
                                             List<AbstractFilterDTO> filters) {
        // sort may be null and is forwarded as is; no default order is chosen here.
        return createRequest(f -> f.createNodeDetailsAction(nodeId, language, limit, offset, sort, order, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_NODE_DETAILS);
    }

    /**
     * The CSV body is passed on unwrapped.
     */
    public RequestExecutor<O> getNodeDetailsCsv(String nodeId, String language, long limit, long offset,
                                                @Nullable String sort, String order, List<String> selectedFieldIds,
                                                TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        // Takes the same arguments as getNodeDetailsQuery below; the two differ in the action, the
        // route name and the wrapping under data.
        return createSimpleRequest(
                f -> f.createNodeDetailsCsvAction(nodeId, language, limit, offset, sort, order, selectedFieldIds, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_NODE_DETAILS_CSV);
    }

    public RequestExecutor<O> getNodeDetailsQuery(String nodeId, String language, long limit, long offset,
                                                  @Nullable String sort, String order, List<String> selectedFieldIds,
                                                  TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        // Wrapped under data like the plain details route, although it also takes the selected
        // field ids.
        return createRequest(
                f -> f.createNodeDetailsQueryAction(nodeId, language, limit, offset, sort, order, selectedFieldIds, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_NODE_DETAILS_QUERY);
    }

    public RequestExecutor<O> getExpansionOptions(String nodeId, TreeStateNodeDTO state) {
        // The node routes from here to getDescription each take the node id and the tree state,
        // run read-only and leave the version unchanged.
        return createRequest(f -> f.createExpansionOptionsAction(nodeId, state), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_EXPANSION_OPTIONS);
    }

    public RequestExecutor<O> getHistograms(String nodeId, TreeStateNodeDTO state) {
        return createRequest(f -> f.createHistogramsAction(nodeId, state), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_HISTOGRAMS);
    }

    public RequestExecutor<O> getObjectCount(String nodeId, TreeStateNodeDTO state) {
        // The count comes from the factory's action; the state is forwarded unchanged.
        return createRequest(f -> f.createObjectCountAction(nodeId, state), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_OBJECT_COUNT);
    }

    public RequestExecutor<O> getQuery(String nodeId, TreeStateNodeDTO state) {
        return createRequest(f -> f.createQueryAction(nodeId, state), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_QUERY);
    }

    public RequestExecutor<O> getDescription(String nodeId, TreeStateNodeDTO state) {
        // Last of the node routes; like the others it wraps its body under data.
        return createRequest(f -> f.createDescriptionAction(nodeId, state), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_DESCRIPTION);
    }

    // objects

    public RequestExecutor<O> getObjectDossier(String objectId, List<List<String>> categoryIds) {
        // categoryIds is a list of lists and is forwarded unchanged to the factory.
        return createRequest(f -> f.createObjectDossierAction(objectId, categoryIds), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_OBJECT_DOSSIER);
    }

    public RequestExecutor<O> getObjectExpansionOptions(String objectId) {
        // Object routes take the object id instead of a node id and no tree state.
        return createRequest(f -> f.createObjectExpansionOptionsAction(objectId), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_OBJECT_EXPANSION_OPTIONS);
    }

    public RequestExecutor<O> expandObject(String objectId, String relationId, String direction, String categoryId,
                                           long maxObjects) {
        // Mirrors expandNode, but without a tree state; direction and categoryId are plain strings
        // passed on unchecked.
        return createRequest(f -> f.createExpandObjectAction(objectId, relationId, direction, categoryId, maxObjects),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.EXPAND_OBJECT);
    }

    // relation (connection) details

    public RequestExecutor<O> getConnectionDetails(String nodeId, String language, long limit, long offset,
                                                   @Nullable String sort, String order, TreeStateNodeDTO state,
                                                   List<AbstractFilterDTO> filters) {
        // Mirrors getNodeDetails for connections, with the same arguments and the same wrapping.
        return createRequest(
                f -> f.createConnectionDetailsAction(nodeId, language, limit, offset, sort, order, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CONNECTION_DETAILS);
    }

    /**
     * The CSV body is passed on unwrapped.
     */
    public RequestExecutor<O> getConnectionDetailsCsv(String nodeId, String language, long limit, long offset,
                                                      @Nullable String sort, String order, List<String> selectedFieldIds,
                                                      TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        // Takes the same arguments as getConnectionDetailsQuery; the two differ in action, route
        // name and wrapping.
        return createSimpleRequest(
                f -> f.createConnectionDetailsCsvAction(nodeId, language, limit, offset, sort, order, selectedFieldIds, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CONNECTION_DETAILS_CSV);
    }

    public RequestExecutor<O> getConnectionDetailsQuery(String nodeId, String language, long limit, long offset,
                                                        @Nullable String sort, String order, List<String> selectedFieldIds,
                                                        TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
        // Wrapped under data, like getNodeDetailsQuery.
        return createRequest(
                f -> f.createConnectionDetailsQueryAction(nodeId, language, limit, offset, sort, order, selectedFieldIds, state, filters),
                okMapper(), AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CONNECTION_DETAILS_QUERY);
    }

    // identifiers

    /**
     * The resolved value is passed on unwrapped, as the route's answer holds it at its top level.
     */
    public RequestExecutor<O> withFullIdentifier(String identifier) {
        // Read-only; the identifier is captured and resolved only when the executor runs.
        return createSimpleRequest(f -> f.createFullIdentifierAction(identifier), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_FULL_IDENTIFIER);
    }

    /**
     * The rendered payload is passed on unwrapped, since the response is built from it directly.
     */
    public RequestExecutor<O> withRenderedIdentifier(String identifier) {
        return createSimpleRequest(f -> f.createRenderedIdentifierAction(identifier), okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_RENDERED_IDENTIFIER);
    }

    // saved explorations and their folders

    public RequestExecutor<O> getSavedExplorations() {
        // Listing is read-only; every change to explorations or folders below runs read-write, and
        // none touches the backend data version.
        return createRequest(ActionFactory::createListSavedExplorationsAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_SAVED_EXPLORATIONS);
    }

    public RequestExecutor<O> saveExploration(TreeStateNodeDTO state, String label, String description,
                                              @Nullable String folderId) {
        // Answers through createdMapper, as createFolder, savePath and openSession do; folderId
        // may be null and is forwarded as is.
        return createRequest(f -> f.createSaveExplorationAction(state, label, description, folderId), createdMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.SAVE_SAVED_EXPLORATION);
    }

    public RequestExecutor<O> updateExploration(String id, String label, String description, TreeStateNodeDTO state) {
        // Argument order differs from saveExploration: the id first, the state last.
        return createRequest(f -> f.createUpdateExplorationAction(id, label, description, state), okMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.UPDATE_SAVED_EXPLORATION);
    }

    public RequestExecutor<O> deleteSavedExploration(String id) {
        return createRequest(f -> f.createDeleteExplorationAction(id), okMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.DELETE_SAVED_EXPLORATION);
    }

    public RequestExecutor<O> getExplorationFolders() {
        // Read-only listing, like getSavedExplorations.
        return createRequest(ActionFactory::createListFoldersAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_SAVED_EXPLORATIONS_FOLDERS);
    }

    public RequestExecutor<O> createFolder(FolderDTO folder) {
        // Answers through createdMapper; updateFolder below answers through okMapper.
        return createRequest(f -> f.createCreateFolderAction(folder), createdMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.CREATE_SAVED_EXPLORATIONS_FOLDER);
    }

    public RequestExecutor<O> updateFolder(FolderDTO folder) {
        return createRequest(f -> f.createUpdateFolderAction(folder), okMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.UPDATE_SAVED_EXPLORATIONS_FOLDER);
    }

    public RequestExecutor<O> deleteFolder(String id, boolean recursive) {
        // recursive is forwarded to the factory unchanged.
        return createRequest(f -> f.createDeleteFolderAction(id, recursive), okMapper(),
                AccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.DELETE_SAVED_EXPLORATIONS_FOLDER);
    }

    // paths (custom categories): every change increments the backend data version

    public RequestExecutor<O> getPaths() {
        // Listing paths reads only and leaves the version alone, unlike the four path changes
        // below.
        return createRequest(ActionFactory::createListPathsAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.GET_CUSTOM_CATEGORIES);
    }

    public RequestExecutor<O> savePath(CustomCategoryDefinitionDTO path) {
        // Answers through createdMapper, while the other three path changes use okMapper.
        return createRequest(f -> f.createSavePathAction(path), createdMapper(),
                AccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, RouteName.SAVE_CUSTOM_CATEGORY);
    }

    public RequestExecutor<O> renamePath(CustomCategoryDefinitionDTO path) {
        // renamePath and updatePath share the route name UPDATE_CUSTOM_CATEGORY and differ in
        // their action and in updatePath's force flag.
        return createRequest(f -> f.createRenamePathAction(path), okMapper(),
                AccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, RouteName.UPDATE_CUSTOM_CATEGORY);
    }

    public RequestExecutor<O> updatePath(CustomCategoryDefinitionDTO path, boolean force) {
        return createRequest(f -> f.createUpdatePathAction(path, force), okMapper(),
                AccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, RouteName.UPDATE_CUSTOM_CATEGORY);
    }

    public RequestExecutor<O> deletePath(String id, boolean force) {
        // force is forwarded unchanged; the same flag as in updatePath.
        return createRequest(f -> f.createDeletePathAction(id, force), okMapper(),
                AccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, RouteName.DELETE_CUSTOM_CATEGORY);
    }

    // user data, reload and sessions

    public RequestExecutor<O> deleteUserData() {
        // Unwrapped body, read-write, and it increments the version like the path changes.
        return createSimpleRequest(ActionFactory::createDeleteUserDataAction, okMapper(),
                AccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, RouteName.DELETE_USER_DATA);
    }

    public RequestExecutor<O> reload(boolean force) {
        // resetContentMapper is used by this route alone; the data version is initialized again,
        // as in init.
        return createSimpleRequest(f -> f.createReloadAction(force), resetContentMapper(),
                AccessMode.READ_WRITE, INITIALIZE_BACKEND_DATA_VERSION, RouteName.RELOAD);
    }

    /**
     * The only route that writes in a server transaction; it answers without content.
     */
    public RequestExecutor<O> reloadConfig() {
        // Initializes the data version, like init and reload.
        return createSimpleRequest(ActionFactory::createReloadConfigAction, noContentMapper(),
                AccessMode.SERVER_TRANSACTION_WRITE, INITIALIZE_BACKEND_DATA_VERSION, RouteName.RELOAD_CONFIG);
    }

    /**
     * Opens a session; answers 201.
     */
    public RequestExecutor<O> openSession() {
        return createSimpleRequest(ActionFactory::createOpenSessionAction, createdMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.OPEN_SESSION);
    }

    /**
     * Refreshes the session named in the session parameters.
     */
    public RequestExecutor<O> refreshSession() {
        // The session is taken from the context, so the factory action needs no argument.
        return createSimpleRequest(ActionFactory::createRefreshSessionAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.REFRESH_SESSION);
    }

    public RequestExecutor<O> closeSession() {
        // Like opening and refreshing, closing a session runs read-only, with an unwrapped body
        // and no version change.
        return createSimpleRequest(ActionFactory::createCloseSessionAction, okMapper(),
                AccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, RouteName.CLOSE_SESSION);
    }

    /**
     * The action's body is wrapped under "data" before the status mapping.
     */
    private RequestExecutor<O> createRequest(Function<ActionFactory, Action<?>> action,
                                             Function<DataTransferObject, QueryResult> resultMapper,
                                             AccessMode accessMode,
                                             BackendDataVersionAction versionAction,
                                             RouteName route) {
        // Argument order must match the RequestExecutor constructor: the body mapper sits third,
        // between the context and the status mapper.
        return new RequestExecutor<>(action, context, wrapBodyInData(), resultMapper, accessMode, versionAction,
                exceptionMapper, errorMapper, resultFunction, route);
    }

    /**
     * Same as createRequest, but the body is passed on as the action returns it.
     */
    private RequestExecutor<O> createSimpleRequest(Function<ActionFactory, Action<?>> action,
                                                   Function<DataTransferObject, QueryResult> resultMapper,
                                                   AccessMode accessMode,
                                                   BackendDataVersionAction versionAction,
                                                   RouteName route) {
        // Function.identity() hands the action's body to the status mapper unchanged.
        return new RequestExecutor<>(action, context, Function.identity(), resultMapper, accessMode, versionAction,
                exceptionMapper, errorMapper, resultFunction, route);
    }
}
