package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Request mappings of the Report API.
 * Each call is handed to the {@link ReportApiDelegate} returned by {@link #getReportDelegate()}.
 */
@Validated
@Tag(name = "Report", description = "the Report API")
public interface ReportApi {

    String relationPath = "/relation/{targetNodeID}";

    /**
     * Same variable as relationPath with a /csv suffix. This one produces text/csv, so the
     * request's Accept header must allow that type for Spring to route here.
     */
    String relationCsvPath = "/relation/{targetNodeID}/csv";

    /**
     * Same variable again with a /query suffix. It answers JSON like relationPath, but with the
     * GetQuery200Response model.
     */
    String relationQueryPath = "/relation/{targetNodeID}/query";

    /**
     * Any implementation that does not override this gets a new wrapper on every call. The wrapper
     * overrides nothing, so each operation falls through to the ReportApiDelegate defaults and
     * answers 501 Not Implemented. ReportController overrides this to return its single delegate.
     */
    default ReportApiDelegate getReportDelegate() {
        return new ReportApiDelegateWrapper(this);
    }

    /**
     * POST /relation/{targetNodeID} : Get the relation details for a given edge.
     *
     * @param targetNodeID         The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                 (optional)
     * @param limit                (optional)
     * @param start                (optional)
     * @param sort                 Index of column to sort starting from 0. (optional)
     * @param dir                  (optional)
     * @param frontendDataVersion  last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database             (optional)
     * @param sessionId            Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getRelationDetails",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetRelationDetails200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = relationPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetRelationDetails200Response> getRelationDetails(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true, in = ParameterIn.PATH) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
        @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit,
        @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort,
        @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Arguments are passed by position. Seven of them are Strings, so swapping two, such as
        // sort and dir, still compiles; keep this order in step with ReportApiDelegate. Absent
        // query parameters arrive as null. The body is null when the request has none, because it
        // is not required.
        return getReportDelegate().getRelationDetails(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, getNodeDetailsRequest);
    }


    /**
     * POST /relation/{targetNodeID}/csv : Get the relation details for a given edge.
     *
     * @param targetNodeID         The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                 (optional)
     * @param limit                (optional)
     * @param start                (optional)
     * @param sort                 Index of column to sort starting from 0. (optional)
     * @param dir                  (optional)
     * @param frontendDataVersion  last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database             (optional)
     * @param sessionId            Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getRelationDetailsCsv",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "text/csv", schema = @Schema(implementation = Resource.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = relationCsvPath,
        produces = { "text/csv" },
        consumes = { "application/json" }
    )
    default ResponseEntity<Resource> getRelationDetailsCsv(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true, in = ParameterIn.PATH) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
        @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit,
        @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort,
        @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Same parameters and order as getRelationDetails; only the path, the produced media type
        // and the response type differ. The default delegate writes no example body here and
        // returns 501.
        return getReportDelegate().getRelationDetailsCsv(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, getNodeDetailsRequest);
    }


    /**
     * POST /relation/{targetNodeID}/query : Get the relation details for a given edge.
     *
     * @param targetNodeID         The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                 (optional)
     * @param limit                (optional)
     * @param start                (optional)
     * @param sort                 Index of column to sort starting from 0. (optional)
     * @param dir                  (optional)
     * @param frontendDataVersion  last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database             (optional)
     * @param sessionId            Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getRelationDetailsQuery",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = relationQueryPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetQuery200Response> getRelationDetailsQuery(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true, in = ParameterIn.PATH) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
        @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit,
        @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort,
        @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Same parameters and order again. The answer is a GetQuery200Response rather than
        // relation rows.
        return getReportDelegate().getRelationDetailsQuery(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, getNodeDetailsRequest);
    }

}
