package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.instance.AccessMode;
import de.cybenix.semspect.server.core.instance.Route;
import de.cybenix.semspect.server.core.instance.ServiceTransaction;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.action.CustomCategoryOption;
import de.cybenix.semspect.server.core.action.DtoProvider;
import de.cybenix.semspect.server.core.action.ExplorationOption;
import de.cybenix.semspect.server.core.action.ErrorActions;
import de.cybenix.semspect.server.core.action.ActionRegistry;
import de.cybenix.semspect.server.core.mapper.CoreServices;
import de.cybenix.semspect.server.core.exception.NodeNotFoundException;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.dossier.CategoryRef;
import de.cybenix.semspect.server.core.model.concept.ConceptRef;
import de.cybenix.semspect.server.core.model.concept.ConceptRefFactory;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.tree.ObjectWrapper;
import de.cybenix.semspect.server.core.model.tree.RelationType;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Factory for service requests
 *
 * @param <O> the type/class of the result handler
 */
public class RequestBuilder<O> {

    /**
     * The transaction context for this request builder
     */
    private final ServiceTransaction serverContext;

    /**
     * The action registry handed to each request
     */
    private final ActionRegistry actionRegistry;

    /**
     * The error handler for this builder
     */
    private final ErrorHandler errorHandler;

    /**
     * The result handler for this builder
     */
    private final ResultMapper<O> resultHandler;

    /**
     * Creates a request builder
     */
    public RequestBuilder(final ServiceTransaction context, final ActionRegistry registry, final ErrorHandler errors, final ResultMapper<O> results) {
        // Every request built here receives these four collaborators.
        this.serverContext = context;
        this.actionRegistry = registry;
        this.errorHandler = errors;
        this.resultHandler = results;
    }

    /**
     * Execute a function and create a error request if it throws an exception
     *
     * @param action the action to try executing
     *
     * @return the service request from the action or in an error case, a service request for the error action
     */
    public ServiceRequest<O> executeSafely(final Function<RequestBuilder<O>, ServiceRequest<O>> action) {
        // Throwable is caught, so Errors raised while the action builds its request also become an
        // error request; the builder methods never invoke their action lambdas themselves, so
        // failures inside those lambdas arise only when ServiceRequest applies them.
        try {
            return action.apply(this);
        } catch (final Throwable e) {
            // The fallback request is read-only, leaves the data version alone and uses
            // Route.UNKNOWN; its result creator always throws ConfigurationException, and the
            // five-argument build passes the body through unwrapped.
            return this.build(actionFactory -> ErrorActions.newErrorAction(e), QueryResult.throwingResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UNKNOWN);
        }
    }

    /**
     * Returns a list of all categories that can be started from
     *
     * @return the categories
     */
    public ServiceRequest<O> getCategories() {
        return this.build(ActionFactory::newSearchAction, DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORIES);
    }

    /**
     * Starts exploring the information space from the given category
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> startWithCategory(final String categoryId, final long page) {
        // The category is looked up in the context's category registry when the lambda runs; page
        // is passed on without range checks here.
        return this.build(actionFactory -> actionFactory.newQueryAction(this.resolveObject(categoryId), page), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.START_WITH_CATEGORY);
    }

    /**
     * Retrieves the category expansion data
     *
     * @return the expansion options for this category
     */
    public ServiceRequest<O> getCategoryExpansionOptions(final String categoryId) {
        // "gen_id" is the same fixed identifier expandNode gives its generated node; the category
        // facet built from it is paired with the resolved category.
        return this.build(actionFactory -> actionFactory.newNodeViewAction(ConceptRefFactory.create(FacetFactory.category("gen_id"), resolveObject(categoryId))), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_EXPANSION_OPTIONS);
    }

    /**
     * Retrieves the category histogram data
     *
     * @return the histogram data for this category
     */
    public ServiceRequest<O> getCategoryHistogram(final String categoryId) {
        // Same concept reference as getCategoryExpansionOptions; only the action and route differ.
        return this.build(actionFactory -> actionFactory.newNodeAction(ConceptRefFactory.create(FacetFactory.category("gen_id"), resolveObject(categoryId))), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_HISTOGRAM);
    }

    /**
     * Retrieves the category object count data
     *
     * @return the object count data for this category
     */
    public ServiceRequest<O> getCategoryObjectCount(final String categoryId) {
        // Same concept reference as getCategoryExpansionOptions; only the action and route differ.
        return this.build(actionFactory -> actionFactory.newNodeInfoAction(ConceptRefFactory.create(FacetFactory.category("gen_id"), resolveObject(categoryId))), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CATEGORY_OBJECT_COUNT);
    }

    /**
     * Initializes the client and the backend data version
     *
     * @return the init request
     */
    public ServiceRequest<O> init() {
        // Initialises the backend data version, as reload and reloadConfig do, so it needs
        // READ_WRITE access; the body is not wrapped.
        return this.build(ActionFactory::newUserAction, QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.INITIALIZE_BACKEND_DATA_VERSION, Route.INIT);
    }

    /**
     * Introductory information about this service
     *
     * @return the info request
     */
    public ServiceRequest<O> getInfo() {
        return this.build(ActionFactory::newDossierAction, QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_INFO);
    }

    /**
     * Returns the license for this semspect instance
     *
     * @return the license request
     */
    public ServiceRequest<O> getLicense() {
        return this.build(ActionFactory::newCacheAction, QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_LICENSE);
    }

    /**
     * Expands a node of the actual state
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> expandNode(final String nodeId, final String exppredicateId, final String expdirection, final String expcategoryId, final TreeStateNodeDTO state, final long page) {
        // The state DTO passed in is changed in place, so the caller's tree keeps the added
        // expansion afterwards; a nodeId absent from it raises NodeNotFoundException carrying both
        // id and state.
        return this.build(actionFactory -> {
            // the expansion is added inside the given state, then the generated node is looked up in it
            TreeStateNodeDTO.getNodeWithId(state, nodeId).orElseThrow(() -> new NodeNotFoundException(nodeId, state)).addExpansion("gen_id", exppredicateId, expcategoryId, this.toDirection(expdirection));
            // The conversion has to come after addExpansion so the converted tree contains the
            // generated "gen_id" node; without a wrapper for that facet a ConfigurationException
            // is thrown.
            return actionFactory.newNodePageAction(
                    this.toTreeState(state).findWrapper(FacetFactory.category("gen_id"))
                            .map(ObjectWrapper::unwrap)
                            .map(v -> v.castTo(ConceptRef.class))
                            .orElseThrow(ConfigurationException::new), page);
        }, DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.EXPAND_NODE);
    }

    /**
     * Updates a node of the actual state
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> updateNode(final String nodeId, final TreeStateNodeDTO state, final long page) {
        // nodeId becomes a category facet identifier without lookup, and the whole state is
        // converted and passed alongside it.
        return this.build(actionFactory -> actionFactory.newRelationAction(this.resolveNodeId(nodeId), this.toTreeState(state), page), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UPDATE_NODE);
    }

    /**
     * Updates the given node of the actual state
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> updateNode(final TreeStateNodeDTO state, final long page) {
        // Convenience overload: the node to update is the given state node itself, taken from its
        // own id.
        return this.updateNode(state.getId(), state, page);
    }

    /**
     * Returns a list of details for one node of the actual state
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getNodeDetails(final String nodeId, final String details, final long page, final long rows, @Nullable final String concept, final String lang, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        // Goes to the backend through the context directly, the same path getBackend() takes;
        // concept may be null and is passed on as is.
        return this.build(actionFactory -> actionFactory.newDossierTextAction(this.serverContext.getResult().getBackend().nodeDetails().nodeDetailsText(nodeId, details, page, rows, concept, lang, state, filters)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS);
    }

    /**
     * Returns the details of one node of the actual state as CSV
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getNodeDetailsCsv(final String nodeId, final String details, final long page, final long rows, @Nullable final String concept, final String lang, final List<String> values, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        // CSV export uses the build without data wrapping, so the exported entry reaches the
        // result creator as it is.
        return this.build(actionFactory -> actionFactory.newDossierEntryExportAction(this.getBackend().nodeDetails().nodeDetailsEntry(nodeId, details, page, rows, concept, lang, values, state, filters)), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS_CSV);
    }

    /**
     * transforms a node details request into a formatted query
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getNodeDetailsQuery(final String nodeId, final String details, final long page, final long rows, @Nullable final String concept, final String lang, final List<String> values, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        return this.build(actionFactory -> actionFactory.newDossierTextStatusAction(this.getBackend().nodeDetails().nodeDetailsQueryText(nodeId, details, page, rows, concept, lang, values, state, filters)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS_QUERY);
    }

    /**
     * transforms a node details request into a formatted query, built from the connection details
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getNodeConnectionDetailsQuery(final String nodeId, final String details, final long page, final long rows, @Nullable final String concept, final String lang, final List<String> values, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        // The query text comes from the connection-details service, not the node-details one.
        return this.build(actionFactory -> actionFactory.newDossierTextStatusAction(this.getBackend().connectionDetails().connectionDetailsQueryText(nodeId, details, page, rows, concept, lang, values, state, filters)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_NODE_DETAILS_QUERY);
    }

    /**
     * Returns a list of predicates as expansion options for one node of the actual state
     *
     * @return the list of predicates
     */
    public ServiceRequest<O> getExpansionOptions(final String id, final TreeStateNodeDTO state) {
        // The id is only wrapped, not resolved; a node missing from the converted state ends in
        // ConfigurationException.
        return this.build(actionFactory -> actionFactory.newNodeViewAction(
                this.toTreeState(state).findWrapper(this.resolveNodeId(id))
                        .map(ObjectWrapper::unwrap)
                        .map(v -> v.castTo(ConceptRef.class))
                        .orElseThrow(ConfigurationException::new)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_EXPANSION_OPTIONS);
    }

    /**
     * Returns the histogram data for one node of the actual state
     *
     * @return the histogram data for all predicate relation/concept pairs for a selected node
     */
    public ServiceRequest<O> getHistograms(final String id, final TreeStateNodeDTO state) {
        // Same node lookup as getExpansionOptions, so the same ConfigurationException for an id
        // missing from the state.
        return this.build(actionFactory -> actionFactory.newNodeAction(
                this.toTreeState(state).findWrapper(this.resolveNodeId(id))
                        .map(ObjectWrapper::unwrap)
                        .map(v -> v.castTo(ConceptRef.class))
                        .orElseThrow(ConfigurationException::new)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_HISTOGRAMS);
    }

    /**
     * Returns a node object count for one node of the actual state
     *
     * @return the object count data for a selected node
     */
    public ServiceRequest<O> getObjectCount(final String id, final TreeStateNodeDTO state) {
        // Same node lookup as getExpansionOptions; only the action and route differ.
        return this.build(actionFactory -> actionFactory.newNodeInfoAction(
                this.toTreeState(state).findWrapper(this.resolveNodeId(id))
                        .map(ObjectWrapper::unwrap)
                        .map(v -> v.castTo(ConceptRef.class))
                        .orElseThrow(ConfigurationException::new)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_COUNT);
    }

    /**
     * Returns a formatted query for one node of the actual state
     *
     * @return the formatted query
     */
    public ServiceRequest<O> getQuery(final String id, final TreeStateNodeDTO state) {
        // Uses getWrapper instead of findWrapper, so an absent node is handled by getWrapper
        // itself and not mapped to ConfigurationException here.
        return this.build(actionFactory -> actionFactory.newQueryDisplayAction(this.toTreeState(state).getWrapper(this.resolveNodeId(id)).unwrap()), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_QUERY);
    }

    /**
     * Returns a description of a query
     *
     * @return the description
     */
    public ServiceRequest<O> getDescription(final String id, final TreeStateNodeDTO state) {
        // Same getWrapper lookup as getQuery, with the same handling of an absent node.
        return this.build(actionFactory -> actionFactory.newQueryEditAction(this.toTreeState(state).getWrapper(this.resolveNodeId(id)).unwrap()), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_DESCRIPTION);
    }

    /**
     * Returns a list of details for an object-based expansion of an exploration tree category
     *
     * @return the details of the object in form of an exploration tree category
     */
    public ServiceRequest<O> getObjectDossier(final String id, final List<List<String>> paths) {
        // Each inner list is one path; the backend turns all of them into a single category
        // reference.
        return this.build(actionFactory -> actionFactory.newCategoryAction(this.resolveNodeId(id), this.toDossier(paths)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_DOSSIER);
    }

    /**
     * Returns a list of predicates as object-based expansion options for the database
     *
     * @return the list of predicates
     */
    public ServiceRequest<O> getObjectExpansionOptions(final String id) {
        return this.build(actionFactory -> actionFactory.newProjectionAction(this.resolveNodeId(id)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_OBJECT_EXPANSION_OPTIONS);
    }

    /**
     * Expands an entry from an object-based expansion with a relation and returns the details in a paging manner
     *
     * @return the details of the object in form of an exploration tree category
     */
    public ServiceRequest<O> expandObject(final String itemid, final String relationId, final String relationdirectionId, final String categoryId, final long resultPage) {
        // Java evaluates these arguments left to right, so a failing relation lookup or direction
        // parse stops the later category lookup; resultPage is passed on unchecked.
        return this.build(actionFactory -> actionFactory.newExplorationAction(
                this.resolveNodeId(itemid),
                this.resolveProperty(relationId),
                this.toDirection(relationdirectionId),
                this.resolveObject(categoryId),
                resultPage
        ), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.EXPAND_OBJECT);
    }

    /**
     * Returns a list of details for one node connection of the actual state
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getConnectionDetails(final String connectionId, final String relationId, final long page, final long rows, @Nullable final String concept, final String lang, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        return this.build(actionFactory -> actionFactory.newDossierTextAction(this.getBackend().connectionDetails().connectionDetailsText(connectionId, relationId, page, rows, concept, lang, state, filters)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS);
    }


    /**
     * Returns the details of a connection as CSV
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getConnectionDetailsCsv(final String connectionId, final String relationId, final long page, final long rows, final @Nullable String concept, final String lang, final List<String> values, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        // Like getNodeDetailsCsv, the exported entry is not wrapped in a data field.
        return this.build(actionFactory -> actionFactory.newDossierEntryExportAction(this.getBackend().connectionDetails().connectionDetailsEntry(connectionId, relationId, page, rows, concept, lang, values, state, filters)), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS_CSV);
    }

    /**
     * transforms a connection details request into a formatted query
     *
     * @return the details of the expanded node
     */
    public ServiceRequest<O> getConnectionDetailsQuery(final String nodeId, final String details, final long page, final long rows, final @Nullable String concept, final String lang, final List<String> values, final TreeStateNodeDTO state, final List<AbstractFilterDTO> filters) {
        // Same parameters as getNodeDetailsQuery; nodeId and details feed the connection-details
        // query text.
        return this.build(actionFactory -> actionFactory.newDossierTextStatusAction(this.getBackend().connectionDetails().connectionDetailsQueryText(nodeId, details, page, rows, concept, lang, values, state, filters)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CONNECTION_DETAILS_QUERY);
    }

    /**
     * returns a list of saved explorations
     *
     * @return the saved explorations
     */
    public ServiceRequest<O> getSavedExplorations() {
        return this.build(ActionFactory::newSavedExplorationsAction, DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_SAVED_EXPLORATIONS);
    }

    /**
     * saves a new exploration
     *
     * @return the request saving the exploration, answered with status code 201
     */
    public ServiceRequest<O> saveExploration(final TreeStateNodeDTO treeStateDTO, final String label, final String description) {
        // The DTO is built here with no id and ExplorationOption.CREATE_NEW_ID is passed; answered
        // with 201, and saving does not change the backend data version.
        return this.build(actionProvider -> actionProvider.newSavedExplorationAction(new SavedExplorationDTO().setLabel(label).setDescription(description).setState(treeStateDTO), ExplorationOption.CREATE_NEW_ID),
                DataFieldDTO.wrapBodyInData(), QueryResult.createdResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.SAVE_SAVED_EXPLORATION);
    }

    /**
     * overwrite an exploration that has been previously saved
     */
    public ServiceRequest<O> updateSavedExploration(final String id, final String label, final String description, final TreeStateNodeDTO treeStateDTO) {
        // Unlike saveExploration the DTO carries the given id, and the answer is 200.
        return this.build(actionProvider -> actionProvider.restoreExploration(new SavedExplorationDTO().setId(id).setLabel(label).setDescription(description).setState(treeStateDTO)),
                DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.UPDATE_SAVED_EXPLORATION);
    }

    /**
     * deletes a previously saved exploration
     *
     * @return the request deleting the exploration
     */
    public ServiceRequest<O> deleteSavedExploration(final String id) {
        // The id is wrapped as a category facet identifier before being handed on.
        return this.build(actionProvider -> actionProvider.savedExplorationsFor(this.resolveNodeId(id)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.DELETE_SAVED_EXPLORATION);
    }

    /**
     * returns a list of custom categories
     *
     * @return the custom categories
     */
    public ServiceRequest<O> getCustomCategories() {
        return this.build(ActionFactory::newCategoryListAction, DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_CUSTOM_CATEGORIES);
    }

    /**
     * creates a new custom category
     *
     * @return the created custom category
     */
    public ServiceRequest<O> saveCustomCategory(final CustomCategoryDefinitionDTO postModel) {
        // Custom category changes increment the backend data version; QueryResult::created gives
        // the same 201 result as createdResultFactory.
        return this.build(actionProvider -> actionProvider.newCustomCategoryAction(this.toCategoryModel(postModel), CustomCategoryOption.CREATE_NEW_ID, CustomCategoryOption.CREATE_NEW_DATABASE_ID), DataFieldDTO.wrapBodyInData(), QueryResult::created, AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.SAVE_CUSTOM_CATEGORY);
    }

    /**
     * deletes a custom category
     *
     * @return the deleted custom category
     */
    public ServiceRequest<O> deleteCustomCategory(final String nodeId, final boolean remove) {
        // remove is passed straight to the action.
        return this.build(actionProvider -> actionProvider.newCustomCategoriesAction(this.resolveNodeId(nodeId), remove), DataFieldDTO.wrapBodyInData(), QueryResult::ok, AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.DELETE_CUSTOM_CATEGORY);
    }

    /**
     * Updates the custom category from supplied model
     */
    public ServiceRequest<O> updateCustomCategory(final CustomCategoryDefinitionDTO postModelDTO, final boolean removeIfEmpty) {
        // The three updateCustomCategory overloads share Route.UPDATE_CUSTOM_CATEGORY and all
        // increment the data version; only the action built differs.
        return this.build(actionProvider -> actionProvider.newCategoryEditAction(this.toCategoryModel(postModelDTO), removeIfEmpty), DataFieldDTO.wrapBodyInData(), QueryResult::ok, AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
    }

    /**
     * Updates the custom category denoted by model
     */
    public ServiceRequest<O> updateCustomCategory(final CustomCategoryDefinitionDTO postModel) {
        // No removeIfEmpty flag here; only the converted model is passed.
        return this.build(actionProvider -> actionProvider.newCategoryDeleteAction(this.toCategoryModel(postModel)), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
    }

    /**
     * Updates the custom category from a pattern and a category node
     */
    public ServiceRequest<O> updateCustomCategory(final String patternId, final String categoryNodeId, final String categoryLabel, final String categoryDescription, final boolean removeIfEmpty) {
        // Both ids are only wrapped as category facet identifiers; label, description and
        // removeIfEmpty pass unchanged.
        return this.build(actionProvider -> actionProvider.newCategoryLinkAction(this.resolveNodeId(patternId), this.resolveNodeId(categoryNodeId), categoryLabel, categoryDescription, removeIfEmpty), DataFieldDTO.wrapBodyInData(), QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.UPDATE_CUSTOM_CATEGORY);
    }

    /**
     * resets user data
     */
    public ServiceRequest<O> resetUserData() {
        // Increments the data version like the custom category routes; the body is not wrapped.
        return this.build(ActionFactory::newUserDataDeleteAction, QueryResult.okResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.INCREMENT_BACKEND_DATA_VERSION, Route.DELETE_USER_DATA);
    }

    /**
     * reloads and initializes the backend data version
     *
     * @return the reload request
     */
    public ServiceRequest<O> reload(final boolean logout) {
        // Re-initialises the data version; answered with status 200 and text RESET_CONTENT.
        return this.build(actionProvider -> actionProvider.newLoginStateAction(logout), QueryResult.resetContentResultFactory(), AccessMode.READ_WRITE, DataVersionUpdate.INITIALIZE_BACKEND_DATA_VERSION, Route.RELOAD);
    }

    /**
     * reloads the server configuration
     *
     * @return nothing, but status code 204
     */
    public ServiceRequest<O> reloadConfig() {
        // The only route asking for SERVER_TRANSACTION_WRITE access; answered with 204 and
        // re-initialises the data version.
        return this.build(ActionFactory::newHealthAction, QueryResult.noContentResultFactory(), AccessMode.SERVER_TRANSACTION_WRITE, DataVersionUpdate.INITIALIZE_BACKEND_DATA_VERSION, Route.RELOAD_CONFIG);
    }

    /**
     * returns the semspect backend version
     *
     * @return the backend version
     */
    public ServiceRequest<O> getBackendVersion() {
        return this.build(ActionFactory::newVersionAction, QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.GET_BACKEND_VERSION);
    }

    /**
     * opens a session
     *
     * @return the request opening the session, answered with status code 201
     */
    public ServiceRequest<O> openSession() {
        // Answered with 201 while needing only READ access.
        return this.build(ActionFactory::newUserListAction, QueryResult.createdResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.OPEN_SESSION);
    }

    /**
     * refreshes the session
     *
     * @return the request refreshing the session
     */
    public ServiceRequest<O> refreshSession() {
        return this.build(ActionFactory::newAdminAction, QueryResult.okResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.REFRESH_SESSION);
    }

    /**
     * closes the session
     *
     * @return the query result for the session closed operation, status code 204
     */
    public ServiceRequest<O> closeSession() {
        // Answered with 204 and no data wrapping.
        return this.build(ActionFactory::newAccountAction, QueryResult.noContentResultFactory(), AccessMode.READ, DataVersionUpdate.DO_NOT_UPDATE_BACKEND_DATA_VERSION, Route.CLOSE_SESSION);
    }

    /**
     * Every request shares this builder's context, registry and handlers; only action, body
     * mapping, result creator, access mode, version update and route vary.
     */
    private ServiceRequest<O> build(final Function<ActionFactory, DtoProvider<?>> actionBuilder, final Function<DataTransferObject, DataTransferObject> bodyProvider, final Function<DataTransferObject, QueryResult> resultCreator, final AccessMode accessMode, final DataVersionUpdate backendDataVersionUpdate, final Route suppliedRoutePath) {
        return new ServiceRequest<>(actionBuilder, this.serverContext, bodyProvider, resultCreator, accessMode, backendDataVersionUpdate, this.actionRegistry, this.errorHandler, this.resultHandler, suppliedRoutePath);
    }

    /**
     * Passes the body through unchanged via Function.identity(), for routes whose body must not be
     * wrapped in a data field.
     */
    private ServiceRequest<O> build(final Function<ActionFactory, DtoProvider<?>> actionBuilder, final Function<DataTransferObject, QueryResult> resultCreator, final AccessMode accessMode, final DataVersionUpdate backendDataVersionUpdate, final Route suppliedRoutePath) {
        return new ServiceRequest<>(actionBuilder, this.serverContext, Function.identity(), resultCreator, accessMode, backendDataVersionUpdate, this.actionRegistry, this.errorHandler, this.resultHandler, suppliedRoutePath);
    }

    private CategoryDefinition toCategoryModel(final CustomCategoryDefinitionDTO postModel) {
        return this.getBackend().categoryDefinitions().fromDto(postModel);
    }

    /**
     * Resolved through the context's result on every call; nothing is cached here.
     */
    private Category resolveObject(final String id) {
        return this.serverContext.getResult().categories().byId(id);
    }

    /**
     * Looked up in the context's relation registry on every call.
     */
    private Relation resolveProperty(final String exppredicateId) {
        return this.serverContext.getResult().relations().byId(exppredicateId);
    }

    private CategoryRef toDossier(final List<List<String>> paths) {
        return this.getBackend().categoryRefs().fromPaths(paths);
    }

    /**
     * Upper-cases with the default locale before Direction.valueOf; a null string throws
     * NullPointerException and a name with no matching constant throws IllegalArgumentException.
     */
    private Direction toDirection(final String expdirection) {
        return Direction.valueOf(expdirection.toUpperCase());
    }

    /**
     * No lookup happens here: any string yields an identifier, so an unknown id only shows up
     * where the identifier is later used.
     */
    private Identifier resolveNodeId(final String nodeId) {
        return FacetFactory.category(nodeId);
    }

    /**
     * The DTO is treated as the root of the tree state to convert.
     */
    private RelationType toTreeState(final TreeStateNodeDTO rootNode) {
        return this.getBackend().treeStates().fromTreeState(rootNode);
    }

    /**
     * Reads the backend through the context's result on every call.
     */
    private CoreServices getBackend() {
        return this.serverContext.getResult().getBackend();
    }

}
