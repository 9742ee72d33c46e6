/*
 * Maps each API call onto a QueryExecutor. Every public route method fixes five things: a function
 * that obtains an Action from an ActionFactory2, a body mapper, a result mapper, a context access
 * mode with a backend data version policy, and a Route. It then hands them to createRequest or
 * createSimpleRequest. Most argument parsing (identifiers, categories, directions, tree state
 * lookups) sits inside the action lambda, so it runs only when the executor applies that lambda to
 * a factory. The four constructor fields go unchanged to every executor this builder creates. The
 * execute wrapper turns a failure thrown while building an executor into one that carries a
 * FailedAction.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.action.ActionFactory2;
import de.cybenix.semspect.server.core.action.CreateCustomCategoryOption;
import de.cybenix.semspect.server.core.action.SaveOption;
import de.cybenix.semspect.server.core.action.FailedAction;
import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.ErrorMapper;
import de.cybenix.semspect.server.core.exception.NodeNotFoundException;
import de.cybenix.semspect.server.core.exception.TreeStateNodeNotFoundException;
import de.cybenix.semspect.server.core.context.ContextAccessMode;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DefinitionFactory;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.semspect.server.core.model.treestate.TreeNode2;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import static de.cybenix.semspect.server.core.request.BackendDataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.BackendDataVersionUpdate.INITIALIZE_BACKEND_DATA_VERSION;
import static de.cybenix.semspect.server.core.request.DataFieldDTO.wrapBodyInData;
import static de.cybenix.semspect.server.core.request.QueryResult.created;
import static de.cybenix.semspect.server.core.request.QueryResult.noContent;
import static de.cybenix.semspect.server.core.request.QueryResult.ok;
import static de.cybenix.semspect.server.core.request.QueryResult.possibleEntity;

/**
 * O is the response type produced by the ResponseFactory; it is threaded through unchanged to each
 * QueryExecutor.
 */
public class RequestBuilder<O> {
	private final TransactionalContext context;
	/**
	 * Passed to every executor as its ErrorMapper; createRequest and createSimpleRequest must
	 * reach it as this.action because their parameter of the same name shadows it.
	 */
	private final ErrorMapper action;
	/**
	 * Only forwarded to executors; getServiceLocator does not read this field but resolves a
	 * ServiceFactory through the context.
	 */
	private final ResponseMapper serviceLocator;
	private final ResponseFactory<O> responseFactory;

	public RequestBuilder(TransactionalContext context, ErrorMapper action,
			ResponseMapper serviceLocator, ResponseFactory<O> responseFactory) {
		this.context = context;
		this.action = action;
		this.serviceLocator = serviceLocator;
		this.responseFactory = responseFactory;
	}

	//utility functions, including error handling

	public QueryExecutor<O> execute(Function<RequestBuilder<O>, QueryExecutor<O>> factory) {
		// The factory usually calls one of this builder's route methods. Only exceptions thrown
		// while building the executor are caught here; exceptions from inside action lambdas are
		// not raised at this point, since those lambdas run only when applied to an
		// ActionFactory2.
		try {
			return factory.apply(this);
		} catch (Throwable throwable) {
			// Any Throwable, Errors included, becomes a READ-mode executor on Route.UNKNOWN whose
			// action ignores its factory argument and yields FailedAction.of(throwable), paired
			// with QueryResult.throwingMapper(). The failure therefore travels inside the executor
			// instead of propagating from execute.
			return createSimpleRequest(__ -> FailedAction.of(throwable), QueryResult.throwingMapper(),
				ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UNKNOWN);
		}
	}

	//api implementation

	public QueryExecutor<O> getCategories() {
		return createRequest(ActionFactory2::getExpansionAction, wrapBodyInData(),
			ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORIES);
	}

	public QueryExecutor<O> startWithCategory(String objectIdentifier, long number) {
		// The category string is parsed by the context's category factory when the action runs;
		// number is passed through unchanged.
		return createRequest(time -> time.getTraversalRange(toObjectIdentifier(objectIdentifier), number), wrapBodyInData(),
			ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.START_WITH_CATEGORY);
	}

	public QueryExecutor<O> getCategoryExpansionOptions(String objectIdentifier) {
		// The Definition pairs the fixed identifier "gen_id" with the parsed category.
		// getCategoryHistogram and getCategoryObjectCount build it the same way and differ only in
		// the ActionFactory2 method and the Route.
		return createRequest(
			time -> {
				Category2 node = toObjectIdentifier(objectIdentifier);
				return time.getDossierFilterAction(DefinitionFactory.create(ModelFactory.identifierOf("gen_id"), node));
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_EXPANSION_OPTIONS);
	}

	public QueryExecutor<O> getCategoryHistogram(String objectIdentifier) {
		return createRequest(
			time -> {
				Category2 node = toObjectIdentifier(objectIdentifier);
				return time.getDossierQueryAction(DefinitionFactory.create(ModelFactory.identifierOf("gen_id"), node));
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_HISTOGRAM);
	}

	public QueryExecutor<O> getCategoryObjectCount(String objectIdentifier) {
		return createRequest(
			time -> {
				Category2 node = toObjectIdentifier(objectIdentifier);
				return time.getDossierPropertyAction(DefinitionFactory.create(ModelFactory.identifierOf("gen_id"), node));
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_OBJECT_COUNT);
	}

	public QueryExecutor<O> initialize() {
		// Uses createSimpleRequest, so the DTO is returned without the data wrapper. It also opens
		// a read-write context and initializes the backend data version instead of leaving it
		// alone.
		return createSimpleRequest(ActionFactory2::getTreeStateAction, ok(),
			ContextAccessMode.READ_WRITE, INITIALIZE_BACKEND_DATA_VERSION, Route.INIT);
	}

	public QueryExecutor<O> getInfo() {
		return createSimpleRequest(ActionFactory2::getSessionAction, ok(),
			ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_INFO);
	}

	public QueryExecutor<O> getLicense() {
		// Unlike the other read routes, this one requests a READ_WRITE context.
		return createSimpleRequest(ActionFactory2::getExplorationAction, ok(),
			ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_LICENSE);
	}

	/**
	 * Mutates the caller's state when the action runs. It first finds the node with nodeId
	 * (TreeStateNodeNotFoundException if absent) and attaches an expansion under "gen_id". Only
	 * then does it build a lookup from the modified state and search it for "gen_id". Building the
	 * lookup before addExpansion would miss the new entry and end in NodeNotFoundException. An
	 * unknown direction string fails in toDirection.
	 */
	public QueryExecutor<O> expandNode(String nodeId, String propertyToGet, String direction, String id, TreeStateNodeDTO state, long range) {
		return createRequest(
			time -> {
				TreeStateNodeDTO target = TreeStateNodeDTO.getNodeWithId(state, nodeId)
					.orElseThrow(() -> new TreeStateNodeNotFoundException(nodeId, state));
				target.addExpansion("gen_id", propertyToGet, id, toDirection(direction));
				Identifier nodeForExpansion = ModelFactory.identifierOf("gen_id");
				Definition nodeToExpand = toTreeNode(state)
					.findNode(nodeForExpansion)
					.map(TreeNode2::getDefinition)
					.map(it -> it.cast(Definition.class))
					.orElseThrow(NodeNotFoundException::new);
				return time.getDossierNodeAction(nodeToExpand, range);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.EXPAND_NODE);
	}

	public QueryExecutor<O> updateNode(String nodeId, TreeStateNodeDTO state, long range) {
		return createRequest(
			time -> time.getNodeFilterAction(toIri(nodeId), toTreeNode(state), range),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UPDATE_NODE);
	}

	public QueryExecutor<O> updateNodeDto(TreeStateNodeDTO dto, long range) {
		// Unlike the other routes, dto.getId() is read immediately, outside the action lambda; a
		// null dto therefore fails here, and only an enclosing execute call would catch it.
		return updateNode(dto.getId(), dto, range);
	}

	public QueryExecutor<O> getNodeDetails(String id, String name, long offset, long limit, @Nullable String sort, String direction, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		// The property view computes the details from the request parameters and the tree state
		// inside the lambda; sort may be null.
		return createRequest(
			time -> time.getRelationDetailsAction(getServiceLocator().createPropertyView().getNodeDetails(id, name, offset, limit, sort, direction, state, filters)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS);
	}

	public QueryExecutor<O> getNodeDetailsCsv(String id, String name, long offset, long limit, @Nullable String sort, String direction, List<String> properties, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		// The CSV variant uses createSimpleRequest, so its body bypasses wrapBodyInData and
		// reaches the result mapper as produced.
		return createSimpleRequest(
			time -> time.getRelationResultAction(getServiceLocator().createPropertyView().getNodeDetailsCsv(id, name, offset, limit, sort, direction, properties, state,	filters)),
			ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS_CSV);
	}

	public QueryExecutor<O> getNodeDetailsQuery(String nodeId, String name, long offset, long limit, @Nullable String sort, String direction, List<String> properties, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		return createRequest(
			time -> time.getRelationStateAction(getServiceLocator().createPropertyView().getNodeDetailsQuery(nodeId, name, offset, limit, sort, direction, properties, state,	filters)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS_QUERY);
	}

	public QueryExecutor<O> getExpansionOptions(String nodeId, TreeStateNodeDTO state) {
		return createRequest(
			time -> {
				// The state is turned into a lookup. The node is found by the parsed nodeId, and
				// its definition is cast to Definition; a missing node ends in
				// NodeNotFoundException. getHistograms and getObjectCount repeat this lookup with
				// a different ActionFactory2 method.
				Definition node = toTreeNode(state)
					.findNode(toIri(nodeId))
					.map(TreeNode2::getDefinition)
					.map(it -> it.cast(Definition.class))
					.orElseThrow(NodeNotFoundException::new);
				return time.getDossierFilterAction(node);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_EXPANSION_OPTIONS);
	}

	public QueryExecutor<O> getHistograms(String nodeId, TreeStateNodeDTO state) {
		return createRequest(
			time -> {
				Definition node = toTreeNode(state)
					.findNode(toIri(nodeId))
					.map(TreeNode2::getDefinition)
					.map(it -> it.cast(Definition.class))
					.orElseThrow(NodeNotFoundException::new);
				return time.getDossierQueryAction(node);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_HISTOGRAMS);
	}

	public QueryExecutor<O> getObjectCount(String nodeId, TreeStateNodeDTO state) {
		return createRequest(
			time -> {
				Definition node = toTreeNode(state)
					.findNode(toIri(nodeId))
					.map(TreeNode2::getDefinition)
					.map(it -> it.cast(Definition.class))
					.orElseThrow(NodeNotFoundException::new);
				return time.getDossierPropertyAction(node);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_COUNT);
	}

	public QueryExecutor<O> getQuery(String nodeId, TreeStateNodeDTO state) {
		return createRequest(
			time -> {
				// Uses getNode rather than the Optional-returning findNode, so this method adds no
				// NodeNotFoundException of its own; a missing node is handled however
				// TreeLookup.getNode handles it. getDescription does the same.
				var node = toTreeNode(state)
					.getNode(toIri(nodeId))
					.getDefinition();
				return time.getDossierQueryAction(node);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_QUERY);
	}

	public QueryExecutor<O> getDescription(String nodeId, TreeStateNodeDTO state) {
		return createRequest(
			time -> {
				var node = toTreeNode(state)
					.getNode(toIri(nodeId))
					.getDefinition();
				return time.getDossierPropertyAction(node);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_DESCRIPTION);
	}

	public QueryExecutor<O> getObjectDossier(String object, List<List<String>> categories) {
		// Each inner list of categories is turned by the access policy into one CategoryClause,
		// which filters the dossier of the parsed object.
		return createRequest(time -> time.getSelectionAction(toIri(object), toDossierFilter(categories)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_DOSSIER);
	}

	public QueryExecutor<O> getObjectExpansionOptions(String object) {
		return createRequest(time -> time.getNodeAction(toIri(object)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_EXPANSION_OPTIONS);
	}

	public QueryExecutor<O> expandObject(String object, String property, String direction, String category, long range) {
		// Four string arguments are parsed here: the object as an identifier, the property through
		// the context's relation factory, the direction through toDirection and the category
		// through the category factory. Range is passed through unchanged.
		return createRequest(
			time -> time.getRelationAction(toIri(object), toPropertyId(property), toDirection(direction), toObjectIdentifier(category), range),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.EXPAND_OBJECT);
	}

	public QueryExecutor<O> getConnectionDetails(String id, String name, long offset, long limit, @Nullable String sort, String direction, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		return createRequest(
			time -> time.getRelationDetailsAction(getServiceLocator().createDefinitionView().getConnectionDetails(id, name, offset, limit, sort, direction, state, filters)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS);
	}

	public QueryExecutor<O> getConnectionDetailsCsv(String id, String name, long offset, long limit, @Nullable String sort, String direction, List<String> properties, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		return createSimpleRequest(
			time -> time.getRelationResultAction(getServiceLocator().createDefinitionView().getConnectionDetailsCsv(id, name, offset, limit, sort, direction, properties, state, filters)),
			ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS_CSV);
	}

	public QueryExecutor<O> getConnectionDetailsQuery(String id, String name, long offset, long limit, @Nullable String sort, String direction, List<String> properties, TreeStateNodeDTO state, List<AbstractFilterDTO> filters) {
		return createRequest(
			time -> time.getRelationStateAction(getServiceLocator().createDefinitionView().getConnectionDetailsQuery(id, name, offset, limit, sort, direction, properties, state, filters)),
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS_QUERY);
	}

	public QueryExecutor<O> getSavedExplorations() {
		return createRequest(ActionFactory2::getSavedExplorationAction,
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_SAVED_EXPLORATIONS);
	}

	public QueryExecutor<O> saveSavedExploration(TreeStateNodeDTO state, String name, String description, @Nullable String parentId) {
		// A null or blank parentId files the new exploration under ModelFactory.ROOT_FOLDER.
		// SaveOption.CREATE_NEW_ID goes with the save, and the result maps to created().
		return createRequest(time -> {
			SavedExplorationDTO dto = new SavedExplorationDTO().setLabel(name).setDescription(description).setState(state);
			return time.getSaveAction(dto, toIriOrDefault(parentId), SaveOption.CREATE_NEW_ID);
		}, wrapBodyInData(), created(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.SAVE_SAVED_EXPLORATION);
	}

	public QueryExecutor<O> updateSavedExploration(String id, String name, String description, TreeStateNodeDTO state) {
		// Unlike the save route, the DTO carries the caller's id and no parent folder is resolved.
		return createRequest(time -> {
				SavedExplorationDTO exploration = new SavedExplorationDTO()
					.setId(id)
					.setLabel(name)
					.setDescription(description)
					.setState(state);
				return time.getSavedExplorationState(exploration);
			},
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UPDATE_SAVED_EXPLORATION);
	}

	public QueryExecutor<O> deleteSavedExploration(String id) {
		return createRequest(
			time -> time.getNodeDetails(toIri(id)),
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.DELETE_SAVED_EXPLORATION);
	}

	public QueryExecutor<O> createSavedExplorationsFolder() {
		return createRequest(ActionFactory2::getFolderAction,
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.CREATE_SAVED_EXPLORATIONS_FOLDER);
	}

	public QueryExecutor<O> createFolder(FolderDTO folder) {
		// Normalizes the folder's parentId in place before handing it on. For example, a parentId
		// of null or "  " is replaced by ModelFactory.ROOT_FOLDER.asString(), so the DTO leaves
		// the action with a non-blank parent.
		return createRequest(
			time -> {
				Identifier parentFolder = toIriOrDefault(folder.getParentId());
				folder.setParentId(parentFolder.asString());
				return time.getFolderState(folder);
			},
			wrapBodyInData(), created(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.CREATE_SAVED_EXPLORATIONS_FOLDER);
	}

	public QueryExecutor<O> updateSavedExplorationsFolder(FolderDTO folder) {
		return createRequest(
			time -> time.getFolderDetails(folder),
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UPDATE_SAVED_EXPLORATIONS_FOLDER);
	}

	public QueryExecutor<O> deleteSavedExplorationsFolder(String id, boolean recursive) {
		// The recursive flag is passed unchanged alongside the parsed folder id.
		return createRequest(
			time -> time.getNodeStatus(toIri(id), recursive),
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.DELETE_SAVED_EXPLORATIONS_FOLDER);
	}

	public QueryExecutor<O> getCustomCategories() {
		return createRequest(ActionFactory2::getConfiguration,
			wrapBodyInData(), ok(), ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CUSTOM_CATEGORIES);
	}

	/**
	 * Both CreateCustomCategoryOption values are passed. The result mapper is the method reference
	 * QueryResult::createdOf rather than created(), and, like every custom category write here,
	 * this route increments the backend data version.
	 */
	public QueryExecutor<O> saveCustomCategory(CustomCategoryDefinitionDTO category) {
		return createRequest(
			time -> time.getSessionExecutor(toCustomCategory(category), CreateCustomCategoryOption.CREATE_NEW_ID, CreateCustomCategoryOption.CREATE_NEW_DATABASE_ID),
			wrapBodyInData(), QueryResult::createdOf, ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.SAVE_CUSTOM_CATEGORY);
	}

	public QueryExecutor<O> deleteCustomCategory(String id, boolean completely) {
		// completely is forwarded to the action with the parsed id; the result goes through
		// QueryResult::okOf.
		return createRequest(
			time -> time.getNodeChildren(toIri(id), completely),
			wrapBodyInData(), QueryResult::okOf, ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.DELETE_CUSTOM_CATEGORY);
	}

	public QueryExecutor<O> updateCustomCategory(CustomCategoryDefinitionDTO category, boolean completely) {
		return createRequest(
			time -> time.getSessionState(toCustomCategory(category), completely),
			wrapBodyInData(), QueryResult::okOf, ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
	}

	public QueryExecutor<O> updateCustomCategoryDefinition(CustomCategoryDefinitionDTO category) {
		// Converts the DTO through toCustomCategory, as the other custom category writes do, but
		// maps the result with ok() instead of okOf.
		return createRequest(
			time -> time.getSessionInfo(toCustomCategory(category)),
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
	}

	public QueryExecutor<O> updateCustomCategoryFields(String id, String parentId, String title, String description, boolean softDelete) {
		// Both id and parentId go through toIri, not toIriOrDefault, so a blank parentId is not
		// replaced by the root folder here.
		return createRequest(
			time -> time.getLinkAction(toIri(id), toIri(parentId), title, description, softDelete),
			wrapBodyInData(), ok(), ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
	}



	public QueryExecutor<O> deleteUserData() {
		// Runs read-write and increments the backend data version; the body is not wrapped in
		// data.
		return createSimpleRequest(ActionFactory2::getCache,
			ok(), ContextAccessMode.READ_WRITE, INCREMENT_BACKEND_DATA_VERSION, Route.DELETE_USER_DATA);
	}

	public QueryExecutor<O> reload(boolean clearDatabase) {
		// possibleEntity() maps the result, and the backend data version is re-initialized;
		// clearDatabase is forwarded to the action.
		return createSimpleRequest(time -> time.getCompactView(clearDatabase), possibleEntity(),
			ContextAccessMode.READ_WRITE, INITIALIZE_BACKEND_DATA_VERSION, Route.RELOAD);
	}

	public QueryExecutor<O> reloadConfig() {
		// This is the only route here that uses SERVER_TRANSACTION_WRITE; its result maps to
		// noContent().
		return createSimpleRequest(ActionFactory2::getDossierInfo, noContent(),
			ContextAccessMode.SERVER_TRANSACTION_WRITE, INITIALIZE_BACKEND_DATA_VERSION, Route.RELOAD_CONFIG);
	}

	public QueryExecutor<O> getBackendVersion() {
		return createSimpleRequest(ActionFactory2::getMetrics, ok(),
			ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_BACKEND_VERSION);
	}

	public QueryExecutor<O> openSession() {
		// The session routes run in READ mode; opening one maps to created(), while refreshing and
		// closing map to ok().
		return createSimpleRequest(ActionFactory2::getDossierStatus, created(),
			ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.OPEN_SESSION);
	}

	public QueryExecutor<O> refreshSession() {
		return createSimpleRequest(ActionFactory2::getDossierSession, ok(),
			ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.REFRESH_SESSION);
	}

	public QueryExecutor<O> closeSession() {
		return createSimpleRequest(ActionFactory2::getConnectionStatus, ok(),
			ContextAccessMode.READ, DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.CLOSE_SESSION);
	}

	/**
	 * Shared by all routes whose body is wrapped in data. The action parameter is the per-route
	 * function; the ErrorMapper field is passed separately as this.action.
	 */
	private QueryExecutor<O> createRequest(
		Function<ActionFactory2, Action<?>> action,
		Function<DataTransferObject, DataTransferObject> bodyMapper,
		Function<DataTransferObject, QueryResult> resultMapper,
		ContextAccessMode accessMode,
		BackendDataVersionUpdate staleData,
		Route route) {
		return new QueryExecutor<>(action, context, bodyMapper, resultMapper, accessMode, staleData, this.action, serviceLocator, responseFactory, route);
	}

	/**
	 * Identical to createRequest except that the body mapper is Function.identity(), so the DTO
	 * produced by the action reaches the result mapper unchanged.
	 */
	private QueryExecutor<O> createSimpleRequest(
		Function<ActionFactory2, Action<?>> action,
		Function<DataTransferObject, QueryResult> resultMapper,
		ContextAccessMode accessMode,
		BackendDataVersionUpdate staleData,
		Route route) {
		return new QueryExecutor<>(action, context, Function.identity(), resultMapper, accessMode, staleData, this.action, serviceLocator, responseFactory, route);
	}

	private CustomCategoryView toCustomCategory(CustomCategoryDefinitionDTO dto) {
		// Conversion goes through the report helper that the context's ServiceFactory creates.
		return getServiceLocator().createReportHelper().convert(dto);
	}

	private Category2 toObjectIdentifier(String objectIdentifier) {
		// Parsing uses the category factory from the context's locator, so the result depends on
		// the context this builder was created with.
		return context.getLocator().getCategoryFactory().parse(objectIdentifier);
	}

	private TopRelation toPropertyId(String nodeId) {
		return context.getLocator().getRelationFactory().parse(nodeId);
	}

	private Direction toDirection(String direction) {
		// The input is upper-cased before Enum.valueOf, so letter case in the request does not
		// matter. A string that matches no constant after upper-casing throws
		// IllegalArgumentException, and a null string throws NullPointerException.
		return Direction.valueOf(direction.toUpperCase());
	}

	private Identifier toIri(String identifier) {
		return ModelFactory.identifierOf(identifier);
	}

	private Identifier toIriOrDefault(@Nullable String identifier) {
		// Null, empty and whitespace-only strings all select ModelFactory.ROOT_FOLDER; any other
		// string becomes an identifier.
		return identifier == null || identifier.isBlank()
			? ModelFactory.ROOT_FOLDER
			: toIri(identifier);
	}

	private CategoryClause toDossierFilter(List<List<String>> filter) {
		// Each inner list of the filter is passed to the access policy's toClause as part of one
		// nested list, which produces a single CategoryClause.
		return getServiceLocator().createAccessPolicy().toClause(filter);
	}

	private TreeLookup toTreeNode(TreeStateNodeDTO state) {
		// Called inside action lambdas, so the tree state is turned into a lookup only when the
		// executor runs the action.
		return getServiceLocator().createReport().lookup(state);
	}

	private ServiceFactory getServiceLocator() {
		// The ServiceFactory is looked up through the context on each call rather than taken from
		// the serviceLocator field.
		return context.getLocator().getServiceFactory();
	}

}
