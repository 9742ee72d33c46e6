/*
 * Answers relation-detail requests in three forms: a paged JSON listing, a downloadable Resource
 * built by csvDownloadHandler, and a query response. All three build parameters from the
 * repository, the parsed category and the request's category config. Each then hands the builder
 * the session id, repository, paging values, filter text and sort order, plus the request state
 * converted to TreeStateNodeDTO and the request's filter list converted with
 * filterListTypeReference. Missing values are filled with literal defaults before the call: offset
 * 0 and order "asc" everywhere, and limit 50 for the listing but -1 for the export and query
 * forms. The export and query forms also pass the selected field ids.
 */
package de.cybenix.semspect.server.view.rest.controller;

import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.emptyIfNull;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.emptyListIfNull;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.orElse;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.parseCategory;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.copyOf;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.filterListTypeReference;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.normalizeString;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.toCategoryConfig;

import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.view.rest.api.RelationApiDelegate;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NodeExportController implements RelationApiDelegate {

    /**
     * Each method asks this factory for a new builder bound to its parameter set and response
     * handler.
     */
    @Autowired
    RequestBuilderFactory requestService;

    /**
     * The ObjectConverter used in both directions: converting request state and filter lists into
     * server types, and, through the response handlers, shaping results.
     */
    @Autowired
    ObjectConverter stateStore;

    /**
     * Example: with limit, offset and order all omitted, relationDetails is called with limit 50,
     * offset 0 and order "asc". A null filter list is replaced by an empty one before conversion.
     */
    @Override
    public ResponseEntity<GetRelationDetails200Response> getRelationDetails(String sessionId, String repository, Long limit,
                                                                            Long offset, String filter,
                                                                            String order, String category,
                                                                            GetNodeDetailsRequest getNodeDetailsRequest) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));

        // The repository is supplied twice, inside the parameter set and again as an explicit
        // relationDetails argument, each time after emptyIfNull.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.relationDetailsResponseTypeReference))
                .relationDetails(sessionId, emptyIfNull(repository),
                        orElse(limit, 50L), orElse(offset, 0L),
                        normalizeString(filter), orElse(order, "asc"),
                        ResponseHandlers.copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        copyOf(stateStore.convert(emptyListIfNull(getNodeDetailsRequest.getFilter()), filterListTypeReference)))
                .toResponse();
    }

    /**
     * Returns a Resource built by csvDownloadHandler rather than a JSON model. An omitted limit
     * becomes -1 here instead of the 50 used by getRelationDetails.
     */
    @Override
    public ResponseEntity<Resource> getRelationDetailsCsv(String sessionId, String repository, Long limit, Long offset,
                                                           String filter, String order, String category,
                                                           GetNodeDetailsRequest getNodeDetailsRequest) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));

        // Selected field ids go through normalizeList before emptyListIfNull, so normalizeList
        // receives the list exactly as sent, null included.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.csvDownloadHandler(stateStore, ResponseHandlers.categoryResponseTypeReference))
                .relationDetailsExport(sessionId, emptyIfNull(repository),
                        orElse(limit, -1L), orElse(offset, 0L),
                        normalizeString(filter), orElse(order, "asc"),
                        emptyListIfNull(
                                ResponseHandlers.normalizeList(getNodeDetailsRequest.getSelectedFieldIds())),
                        copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        copyOf(stateStore.convert(emptyListIfNull(getNodeDetailsRequest.getFilter()), filterListTypeReference)))
                .toResponse();
    }

    /**
     * Only this variant reads a dataset. It fills the third slot of create, where the other two
     * methods pass an empty string.
     */
    @Override
    public ResponseEntity<GetQuery200Response> getRelationDetailsQuery(String sessionId, String repository, Long limit,
                                                                       Long offset,
                                                                       String filter, String order, String category,
                                                                       String dataset,
                                                                       GetNodeDetailsRequest getNodeDetailsRequest) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), emptyIfNull(dataset), null,
                        parseCategory(category),
                        toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()));

        // The arguments mirror getRelationDetailsCsv, but the result is wrapped with
        // queryResponseTypeReference and returned as a GetQuery200Response.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(stateStore, ResponseHandlers.queryResponseTypeReference))
                .relationDetailsQuery(sessionId, emptyIfNull(repository),
                        orElse(limit, -1L), orElse(offset, 0L),
                        normalizeString(filter), orElse(order, "asc"),
                        emptyListIfNull(
                                ResponseHandlers.normalizeList(getNodeDetailsRequest.getSelectedFieldIds())),
                        copyOf(stateStore.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        copyOf(stateStore.convert(emptyListIfNull(getNodeDetailsRequest.getFilter()), filterListTypeReference)))
                .toResponse();
    }
}
