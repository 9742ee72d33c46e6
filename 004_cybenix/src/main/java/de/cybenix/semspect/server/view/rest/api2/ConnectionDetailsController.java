/*
 * Serves a node's connection details in three forms: a JSON page, a CSV download and a query
 * result. Each method records an audit event and builds a request context from the language,
 * session id, frontend data version, the request's category config and the database. It then hands
 * its arguments to RequestExecutor2 with a response mapper chosen for its output, and converts the
 * result with toResponseEntity. The three methods handle their parameters the same way. They
 * differ in route name, mapper, executor call, default limit, and whether selected field ids are
 * sent.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.api.ReportApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ConnectionDetailsController implements ReportApiDelegate {

    @Autowired
    RequestExecutor2 requestExecutor;

    @Autowired
    BaseConverter jsonConverter;

    /**
     * Receives one event per call, sent before the context is built, so a request that later fails
     * during parsing or conversion has already been recorded.
     */
    @Autowired
    ContextEventListener auditService;

    /**
     * Returns one page of the node's connections as JSON. With limit, offset and sortOrder all
     * null, the executor gets 50, 0 and "asc", which is the first fifty rows in ascending order.
     * sortId goes through parseValue under the name "sort".
     */
    @Override
    public ResponseEntity<GetRelationDetails200Response> getRelationDetails(
            String nodeId, String lang, Long limit, Long offset,
            String sortId, String sortOrder, String frontendDataVersion,
            String database, String sessionId, GetNodeDetailsRequest nodeDetailsRequest) {

        auditService.notifyEvent(RouteName.GET_CONNECTION_DETAILS, database);

        // A null lang becomes "" both here and in the executor call, so the context and the
        // request always see the same language.
        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang),
                Collections.emptyList(),
                sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
                ResponseHelpers.toCategoryConfig(nodeDetailsRequest.getCategoryConfig()),
                database);

        // State and filter are converted through the injected BaseConverter and then passed to
        // normalize. A null filter list is first replaced by an empty list, so the filter
        // conversion never receives null. The state is converted as received.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.relationDetailsReference))
                .getConnectionDetails(nodeId,
                        ApiUtils.nullToEmpty(lang),
                        ApiUtils.firstNonNull(limit, 50L),
                        ApiUtils.firstNonNull(offset, 0L),
                        ResponseHelpers.parseValue(sortId, "sort"),
                        ApiUtils.firstNonNull(sortOrder, "asc"),
                        ResponseHelpers.normalize(jsonConverter.convert(nodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHelpers.normalize(jsonConverter.convert(ApiUtils.nullToEmptyList(nodeDetailsRequest.getFilter()), ResponseHelpers.abstractFilterListReference))).toResponseEntity();
    }

    /**
     * Takes the same inputs as getRelationDetails, but the result is a file: csvDownloadResponse
     * with categoryReference wraps it as a Resource, and the columns come from the request's
     * selected field ids.
     */
    @Override
    public ResponseEntity<Resource> getRelationDetailsCsv(
            String nodeId, String lang, Long limit, Long offset,
            String sortId, String sortOrder, String frontendDataVersion,
            String database, String sessionId, GetNodeDetailsRequest nodeDetailsRequest) {

        auditService.notifyEvent(RouteName.GET_CONNECTION_DETAILS_CSV, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang),
                Collections.emptyList(),
                sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
                ResponseHelpers.toCategoryConfig(nodeDetailsRequest.getCategoryConfig()),
                database);

        // Here an absent limit becomes -1 and an absent offset 0. Selected field ids are
        // validated under the name "selectedFieldIds", and a null result is passed on as an empty
        // list.
        return requestExecutor.newRequest(params, ResponseHelpers.csvDownloadResponse(jsonConverter, ResponseHelpers.categoryReference))
                .getConnectionDetailsCsv(nodeId,
                        ApiUtils.nullToEmpty(lang),
                        ApiUtils.firstNonNull(limit, -1L),
                        ApiUtils.firstNonNull(offset, 0L),
                        ResponseHelpers.parseValue(sortId, "sort"),
                        ApiUtils.firstNonNull(sortOrder, "asc"),
                        ApiUtils.nullToEmptyList(ResponseHelpers.validateCategoryIds(nodeDetailsRequest.getSelectedFieldIds(), "selectedFieldIds")),
                        ResponseHelpers.normalize(jsonConverter.convert(nodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHelpers.normalize(jsonConverter.convert(ApiUtils.nullToEmptyList(nodeDetailsRequest.getFilter()), ResponseHelpers.abstractFilterListReference))).toResponseEntity();
    }

    /**
     * Returns the query for the same connection selection rather than its rows. Its arguments
     * match the CSV variant exactly, including the -1 limit default and the validated selected
     * field ids. Only the route, the mapper (objectResponse with queryReference) and the executor
     * call differ.
     */
    @Override
    public ResponseEntity<GetQuery200Response> getRelationDetailsQuery(
            String nodeId, String lang, Long limit, Long offset,
            String sortId, String sortOrder, String frontendDataVersion,
            String database, String sessionId, GetNodeDetailsRequest nodeDetailsRequest) {

        auditService.notifyEvent(RouteName.GET_CONNECTION_DETAILS_QUERY, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang),
                Collections.emptyList(),
                sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
                ResponseHelpers.toCategoryConfig(nodeDetailsRequest.getCategoryConfig()),
                database);

        // The first argument of newRequest is the request context, and the second decides how the
        // executor's result becomes the GetQuery200Response body.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.queryReference))
                .getConnectionDetailsQuery(nodeId,
                        ApiUtils.nullToEmpty(lang),
                        ApiUtils.firstNonNull(limit, -1L),
                        ApiUtils.firstNonNull(offset, 0L),
                        ResponseHelpers.parseValue(sortId, "sort"),
                        ApiUtils.firstNonNull(sortOrder, "asc"),
                        ApiUtils.nullToEmptyList(ResponseHelpers.validateCategoryIds(nodeDetailsRequest.getSelectedFieldIds(), "selectedFieldIds")),
                        ResponseHelpers.normalize(jsonConverter.convert(nodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
                        ResponseHelpers.normalize(jsonConverter.convert(ApiUtils.nullToEmptyList(nodeDetailsRequest.getFilter()), ResponseHelpers.abstractFilterListReference))).toResponseEntity();
    }
}
