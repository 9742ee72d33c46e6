package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.validation.Valid;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@io.swagger.v3.oas.annotations.tags.Tag(name = "relation", description = "the relation API")
public interface RelationApi {

    /**
     * Builds a new wrapper on every call. The wrapper overrides no delegate method, so every
     * endpoint falls through to the RelationApiDelegate defaults and answers 501. An
     * implementation that serves data must override this, as RelationApiController does.
     */
    default RelationApiDelegate getDelegate() {
        return new RelationApiWrapper(this);
    }

    /**
     * POST /relation/{targetNodeID} : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApiDelegate#getRelationDetails
     */
     @Operation(
        operationId = "getRelationDetails",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetRelationDetails200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/relation/{targetNodeID}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetRelationDetails200Response> getRelationDetails(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // JSON variant. Arguments are passed in declared order. lang, sort, dir and
        // frontendDataVersion are all Strings, and limit and start are both Longs, so a reordering
        // here or in the delegate still compiles but silently swaps values. Keep both signatures
        // aligned.
        return getDelegate().getRelationDetails(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, getNodeDetailsRequest);
    }


    /**
     * POST /relation/{targetNodeID}/csv : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApiDelegate#getRelationDetailsCsv
     */
     @Operation(
        operationId = "getRelationDetailsCsv",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "text/csv", schema = @Schema(implementation = Resource.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/relation/{targetNodeID}/csv",
        produces = { "text/csv" },
        consumes = { "application/json" }
    )
    default ResponseEntity<Resource> getRelationDetailsCsv(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // CSV variant with the same parameters and order as the JSON one. It produces text/csv and
        // returns a Resource, so the client's Accept header must allow text/csv for this mapping
        // to match. The optional body is still declared as JSON.
        return getDelegate().getRelationDetailsCsv(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, getNodeDetailsRequest);
    }


    /**
     * POST /relation/{targetNodeID}/query : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param license  (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApiDelegate#getRelationDetailsQuery
     */
     @Operation(
        operationId = "getRelationDetailsQuery",
        summary = "Get the relation details for a given edge.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/relation/{targetNodeID}/query",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetQuery200Response> getRelationDetailsQuery(
        @Parameter(name = "targetNodeID", description = "The node ID of the right hand node of the relations to retrieve", required = true) @PathVariable("targetNodeID") String targetNodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Query variant. license is inserted between frontendDataVersion and the body, which
        // shifts the body to the ninth position, and the result type is GetQuery200Response. Keep
        // the same order in RelationApiDelegate#getRelationDetailsQuery.
        return getDelegate().getRelationDetailsQuery(targetNodeID, lang, limit, start, sort, dir, frontendDataVersion, license, getNodeDetailsRequest);
    }

}
