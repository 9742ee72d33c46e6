/*
 * Implements the default API's tree and query operations, each of which works on a tree state sent
 * by the client. Every method builds a parameter set from the repository, an optional dataset, a
 * category and a category config. It converts the request's state into a TreeStateNodeDTO with
 * stateStore and passes it through copyOf. It then hands that state to one builder operation,
 * along with the session id and paging values where the operation takes them. The three
 * node-expansion methods also store their limit under maxObjectsKey. The three methods taking a
 * NodeRequest fix the category to FacetFactory.DEFAULT_CATEGORY.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.DefaultApi;
import de.cybenix.semspect.server.view.rest.model.Direction2;
import de.cybenix.semspect.server.view.rest.model.ExpandNodeRequest;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetQueryRequest;
import de.cybenix.semspect.server.view.rest.model.NodeRequest;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Exception handling takes place in
 * {@link GlobalExceptionHandler#handleRequestError(de.cybenix.semspect.server.core.exception.RequestException)}.
 */
@Component
public class TreeStateQueryController implements DefaultApi {

    /**
     * Each operation asks this factory for a new builder bound to its parameter set and response
     * handler.
     */
    @Autowired
    RequestBuilderFactory requestService;

    /**
     * The ObjectConverter used in both directions: converting request state and filter lists into
     * server DTOs, and, through wrapWithCopy or csvDownloadHandler, shaping results.
     */
    @Autowired
    ObjectConverter stateStore;

    /**
     * Expands one node of the tree. getValue is called on type without a check, so a direction
     * must be supplied.
     */
    @Override
    public ResponseEntity<GetCategory200Response> getTreeNodes(Integer limit, String sessionId, String parentId, Direction2 type,
                                                               String showUnconnected, String repository, String category,
                                                               ExpandNodeRequest expandNodeRequest) {
        // The value chosen here is both stored under maxObjectsKey and passed to expandTreeNode,
        // so the parameter set and the call agree on the cap.
        final var setLimit = ControllerUtils.limitOrDefault(limit);
        // create receives the repository, an empty list, an empty dataset, null, the parsed
        // category and the request's config. put then adds the limit, and its result is what
        // createBuilder receives.
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(expandNodeRequest.getCategoryConfig()))
                .put(ParameterStore.maxObjectsKey, setLimit);
        // The session id is passed as received, while parentId and showUnconnected go through
        // normalizeString.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.categoryResponseTypeReference))
                .expandTreeNode(sessionId, ResponseHandlers.normalizeString(parentId), type.getValue(), ResponseHandlers.normalizeString(showUnconnected),
                        ResponseHandlers.copyOf(stateStore.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)), setLimit)
                .toResponse();
    }

    /**
     * The category config comes from null because the config of GetQueryRequest is not read here.
     * The dataset fills the third slot of create.
     */
    @Override
    public ResponseEntity<GetDescription200Response> getTreeRoot(String sessionId, String repository, String dataset, String category,
                                                                 GetQueryRequest getQueryRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(),
                        ControllerUtils.emptyIfNull(dataset), null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(null));
        // treeRoot receives only the session id and the converted state. Its result is shaped with
        // descriptionResponseTypeReference.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.descriptionResponseTypeReference))
                .treeRoot(sessionId, ResponseHandlers.copyOf(stateStore.convert(getQueryRequest.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }

    /**
     * Like getTreeNodes but without parentId, direction or showUnconnected. The builder works from
     * the session id, the state and the limit alone.
     */
    @Override
    public ResponseEntity<GetCategory200Response> getTreeNodesWithParent(Integer limit, String sessionId, String repository, String category,
                                                                         ExpandNodeRequest expandNodeRequest) {
        final var setLimit = ControllerUtils.limitOrDefault(limit);
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(expandNodeRequest.getCategoryConfig()))
                .put(ParameterStore.maxObjectsKey, setLimit);
        // The same limit stored in the parameter set is passed explicitly, keeping both equal.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.categoryResponseTypeReference))
                .expandTreeNodeWithParent(sessionId,
                        ResponseHandlers.copyOf(stateStore.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)), setLimit)
                .toResponse();
    }

    /**
     * Returns a paged list of objects for the state. Example: with limit, offset and order
     * omitted, the builder receives 50, 0 and "asc". A null filter list becomes an empty list
     * before conversion with filterListTypeReference.
     */
    @Override
    public ResponseEntity<GetNodeDetails200Response> getObjectList(String sessionId, String repository, Long limit, Long offset,
                                                                   String filter,
                                                                   String order, String category,
                                                                   GetNodeDetailsRequest getNodeDetailsRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));
        // The repository appears both in the parameter set and as an explicit argument, each time
        // after emptyIfNull.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.nodeDetailsResponseTypeReference))
                .objectList(sessionId, ControllerUtils.emptyIfNull(repository),
                        ControllerUtils.orElse(limit, 50L), ControllerUtils.orElse(offset, 0L),
                        ResponseHandlers.normalizeString(filter), ControllerUtils.orElse(order, "asc"),
                        ResponseHandlers.copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHandlers.copyOf(
                                stateStore.convert(ControllerUtils.emptyListIfNull(getNodeDetailsRequest.getFilter()),
                                        ResponseHandlers.filterListTypeReference)))
                .toResponse();
    }

    /**
     * Returns a Resource produced by csvDownloadHandler instead of a JSON model. The default limit
     * here is -1 rather than 50, and the selected field ids are passed along as well.
     */
    @Override
    public ResponseEntity<Resource> getObjectExport(String sessionId, String repository, Long limit, Long offset,
                                                    String filter, String order, String category,
                                                    GetNodeDetailsRequest getNodeDetailsRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));
        // Selected field ids go through normalizeList before emptyListIfNull, so normalizeList
        // receives the list as sent.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.csvDownloadHandler(stateStore, ResponseHandlers.categoryResponseTypeReference))
                .objectExport(sessionId, ControllerUtils.emptyIfNull(repository),
                        ControllerUtils.orElse(limit, -1L), ControllerUtils.orElse(offset, 0L),
                        ResponseHandlers.normalizeString(filter), ControllerUtils.orElse(order, "asc"),
                        ControllerUtils.emptyListIfNull(
                                ResponseHandlers.normalizeList(getNodeDetailsRequest.getSelectedFieldIds())),
                        ResponseHandlers.copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHandlers.copyOf(
                                stateStore.convert(ControllerUtils.emptyListIfNull(getNodeDetailsRequest.getFilter()),
                                        ResponseHandlers.filterListTypeReference)))
                .toResponse();
    }

    /**
     * Returns query information for the state without any paging arguments. The dataset fills the
     * third slot of create, and the config comes from null.
     */
    @Override
    public ResponseEntity<GetQuery200Response> getQueryInfo(String sessionId, String repository, String dataset, String category,
                                                            GetQueryRequest getQueryRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(),
                        ControllerUtils.emptyIfNull(dataset), null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(null));
        // Shares queryResponseTypeReference with getQueryResult, so both return a
        // GetQuery200Response.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.queryResponseTypeReference))
                .queryInfo(sessionId, ResponseHandlers.copyOf(stateStore.convert(getQueryRequest.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }

    /**
     * Returns the full query result with paging, and an omitted limit becomes -1. In this
     * signature the dataset follows the category, whereas getQueryInfo takes it before the
     * category.
     */
    @Override
    public ResponseEntity<GetQuery200Response> getQueryResult(String sessionId, String repository, Long limit, Long offset,
                                                              String filter, String order, String category, String dataset,
                                                              GetNodeDetailsRequest getNodeDetailsRequest) {
        // This is the only query method that both reads a dataset and takes its config from the
        // request body.
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(),
                        ControllerUtils.emptyIfNull(dataset), null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));
        // The argument list matches getObjectExport, but the result is shaped as JSON with
        // queryResponseTypeReference instead of a download.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.queryResponseTypeReference))
                .queryResult(sessionId, ControllerUtils.emptyIfNull(repository),
                        ControllerUtils.orElse(limit, -1L), ControllerUtils.orElse(offset, 0L),
                        ResponseHandlers.normalizeString(filter), ControllerUtils.orElse(order, "asc"),
                        ControllerUtils.emptyListIfNull(
                                ResponseHandlers.normalizeList(getNodeDetailsRequest.getSelectedFieldIds())),
                        ResponseHandlers.copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHandlers.copyOf(
                                stateStore.convert(ControllerUtils.emptyListIfNull(getNodeDetailsRequest.getFilter()),
                                        ResponseHandlers.filterListTypeReference)))
                .toResponse();
    }

    /**
     * Expands the tree without a session id. Only the converted state and the limit reach
     * expandTree, and the limit is also stored under maxObjectsKey.
     */
    @Override
    public ResponseEntity<GetCategory200Response> getTreeNodesShort(Integer limit, String repository, String category,
                                                                    ExpandNodeRequest expandNodeRequest) {
        final var setLimit = ControllerUtils.limitOrDefault(limit);
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(expandNodeRequest.getCategoryConfig()))
                .put(ParameterStore.maxObjectsKey, setLimit);
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.categoryResponseTypeReference))
                .expandTree(ResponseHandlers.copyOf(stateStore.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)), setLimit)
                .toResponse();
    }

    /**
     * No category argument exists, so the category is always FacetFactory.DEFAULT_CATEGORY here.
     * The config is still taken from the NodeRequest.
     */
    @Override
    public ResponseEntity<GetCategoryExpansionOptions200Response> getCategories(String sessionId, String repository,
                                                                                NodeRequest nodeRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        FacetFactory.DEFAULT_CATEGORY,
                        ResponseHandlers.toCategoryConfig(nodeRequest.getCategoryConfig()));
        // The result is shaped with expansionOptionsResponseTypeReference, the same reference used
        // for object expansion options.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.expansionOptionsResponseTypeReference))
                .categories(sessionId, ResponseHandlers.copyOf(stateStore.convert(nodeRequest.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }

    /**
     * Uses the same parameter setup as getCategories, but categoryItems' result is shaped as a
     * GetCategoryHistograms200Response through histogramsResponseTypeReference.
     */
    @Override
    public ResponseEntity<GetCategoryHistograms200Response> getCategoryItems(String sessionId, String repository,
                                                                             NodeRequest nodeRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        FacetFactory.DEFAULT_CATEGORY,
                        ResponseHandlers.toCategoryConfig(nodeRequest.getCategoryConfig()));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.histogramsResponseTypeReference))
                .categoryItems(sessionId, ResponseHandlers.copyOf(stateStore.convert(nodeRequest.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }

    /**
     * Counts objects for the state under the default category. Only the response type reference
     * and the builder operation differ from getCategories.
     */
    @Override
    public ResponseEntity<GetCategoryObjectCount200Response> getObjectCount(String sessionId, String repository,
                                                                            NodeRequest
                                                                                    nodeRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        FacetFactory.DEFAULT_CATEGORY,
                        ResponseHandlers.toCategoryConfig(nodeRequest.getCategoryConfig()));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.objectCountResponseTypeReference))
                .objectCount(sessionId, ResponseHandlers.copyOf(stateStore.convert(nodeRequest.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }
}
