package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.BadRequestResponse;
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

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Every endpoint here is a POST whose JSON body is optional. Spring binds a missing body as null,
 * and optional query parameters also arrive as null, so each delegate method must accept them.
 * frontendDataVersion is passed through unchanged, so any refresh decision belongs to the
 * delegate.
 */
@Validated
@Tag(name = "node", description = "the node API")
public interface NodeApi {

    /**
     * Returns a new NodeApiForwarder per call, and that forwarder's calls land on DefaultApi's
     * default methods. NodeController overrides this to hold a single delegate, so an
     * implementation that does not override it gets only those defaults.
     */
    default DefaultApi getDelegate() {
        return new NodeApiForwarder(this);
    }

    /**
     * POST /node/{nodeID}/expand/{relationID}/{direction}/{categoryID} : Expand the given node according to the specified given arguments.
     *
     * @param maxObjects  (required)
     * @param nodeID  (required)
     * @param relationID  (required)
     * @param direction  (required)
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param expandNodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "expandNode",
        summary = "Expand the given node according to the specified given arguments.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/expand/{relationID}/{direction}/{categoryID}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategory200Response> expandNode(
        @NotNull @Parameter(name = "maxObjects", description = "", required = true) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "relationID", description = "", required = true) @PathVariable("relationID") String relationID,
        @Parameter(name = "direction", description = "", required = true) @PathVariable("direction") Direction2 direction,
        @Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) ExpandNodeRequest expandNodeRequest
    ) {
        // maxObjects is required. A request without it, or with a non-integer value, gets 400 from
        // Spring before reaching this line. No range is checked, so zero or negative values reach
        // the delegate. The direction segment must convert to Direction2, or Spring also answers
        // 400. Arguments are positional and four of them are Strings, so reordering them still
        // compiles but mixes up the IDs.
        return getDelegate().expandNode(maxObjects, nodeID, relationID, direction, categoryID, lang, frontendDataVersion, expandNodeRequest);
    }

    /**
     * POST /node/{nodeID}/description : Get the query for a given node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param license  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getQueryRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
        operationId = "getDescription",
        summary = "Get the query for a given node.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetDescription200Response.class))),
            @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BadRequestResponse.class))) 
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/description",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetDescription200Response> getDescription(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetQueryRequest", description = "") @Valid @RequestBody(required = false) GetQueryRequest getQueryRequest
    ) {
        // Takes the same parameters and request type as getQuery, but is served at /description
        // and answers with GetDescription200Response. Here license comes before
        // frontendDataVersion, as in getQuery but unlike getNodeDetailsQuery. Any 400 for an
        // unparsable tree or a PredecessorCount filter has to come from the delegate.
        return getDelegate().getDescription(nodeID, lang, license, frontendDataVersion, getQueryRequest);
    }

    /**
     * POST /node/{nodeID} : Get the node details for a given node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getNodeDetails",
        summary = "Get the node details for a given node.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetNodeDetails200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetNodeDetails200Response> getNodeDetails(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // limit and start are Longs that may be null, and nothing here bounds them. sort is
        // described as a zero-based column index yet arrives as an unparsed String, and dir is
        // likewise free text, so the delegate has to cope with non-numeric or unknown values. POST
        // /node/rebuild matches the literal route, not this one, so a node whose ID is rebuild
        // cannot be reached here.
        return getDelegate().getNodeDetails(nodeID, lang, limit, start, sort, dir, frontendDataVersion, getNodeDetailsRequest);
    }

    /**
     * POST /node/{nodeID}/csv : Get the node details for a given node as csv.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getNodeDetailsCSV",
        summary = "Get the node details for a given node as csv.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "text/csv", schema = @Schema(implementation = Resource.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/csv",
        produces = { "text/csv" },
        consumes = { "application/json" }
    )
    default ResponseEntity<Resource> getNodeDetailsCsv(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Produces only text/csv, so a client whose Accept header rules that out gets 406 from
        // Spring and this line never runs. The parameters match getNodeDetails one for one.
        return getDelegate().getNodeDetailsCsv(nodeID, lang, limit, start, sort, dir, frontendDataVersion, getNodeDetailsRequest);
    }

    /**
     * POST /node/{nodeID}/query : Get the node details query for a given node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param license  (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
        operationId = "getNodeDetailsQuery",
        summary = "Get the node details query for a given node.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class))),
            @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BadRequestResponse.class))) 
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/query",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetQuery200Response> getNodeDetailsQuery(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "limit", description = "") @Valid @RequestParam(value = "limit", required = false) Long limit,
        @Parameter(name = "start", description = "") @Valid @RequestParam(value = "start", required = false) Long start,
        @Parameter(name = "sort", description = "Index of column to sort starting from 0.") @Valid @RequestParam(value = "sort", required = false) String sort,
        @Parameter(name = "dir", description = "") @Valid @RequestParam(value = "dir", required = false) String dir,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license,
        @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // license is the eighth argument here, after frontendDataVersion, which is the reverse of
        // getDescription and getQuery. Both are Strings, so swapping them compiles and silently
        // exchanges the values.
        return getDelegate().getNodeDetailsQuery(nodeID, lang, limit, start, sort, dir, frontendDataVersion, license, getNodeDetailsRequest);
    }

    /**
     * POST /node/{nodeID}/expansionoptions : Get the expansion options of a given node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param nodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getNodeExpansionOptions",
        summary = "Get the expansion options of a given node.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/expansionoptions",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryExpansionOptions200Response> getNodeExpansionOptions(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) NodeRequest nodeRequest
    ) {
        // The body parameter is named NodeRequestDTO only in the OpenAPI annotation; it binds a
        // NodeRequest. The signature matches getNodeHistograms and getNodeObjectCount, and none of
        // the three takes frontendDataVersion.
        return getDelegate().getNodeExpansionOptions(nodeID, lang, nodeRequest);
    }

    /**
     * POST /node/{nodeID}/histograms : Get the histograms of the provided node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param nodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getNodeHistograms",
        summary = "Get the histograms of the provided node.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryHistograms200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/histograms",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryHistograms200Response> getNodeHistograms(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) NodeRequest nodeRequest
    ) {
        // Same parameters as getNodeExpansionOptions; only the path and the response type differ.
        return getDelegate().getNodeHistograms(nodeID, lang, nodeRequest);
    }

    /**
     * POST /node/{nodeID}/objectCount : Get the object count of the provided node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param nodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getNodeObjectCount",
        summary = "Get the object count of the provided node.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryObjectCount200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/objectCount",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryObjectCount200Response> getNodeObjectCount(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) NodeRequest nodeRequest
    ) {
        // Same parameters as getNodeExpansionOptions; only the path and the response type differ.
        return getDelegate().getNodeObjectCount(nodeID, lang, nodeRequest);
    }

    /**
     * POST /node/{nodeID}/toQuery : Get the query for a given node.
     *
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param license  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getQueryRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
        operationId = "getQuery",
        summary = "Get the query for a given node.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class))),
            @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BadRequestResponse.class))) 
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/toQuery",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetQuery200Response> getQuery(
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetQueryRequest", description = "") @Valid @RequestBody(required = false) GetQueryRequest getQueryRequest
    ) {
        // Shares its parameter list and order with getDescription. The documented 400 for an
        // unparsable tree or a PredecessorCount filter can only come from the delegate, since this
        // method only forwards.
        return getDelegate().getQuery(nodeID, lang, license, frontendDataVersion, getQueryRequest);
    }

    /**
     * POST /node/rebuild : Intended to be used to rebuild a whole tree/subtree on language or maxObject change.
     *
     * @param maxObjects  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param expandNodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "rebuildNode",
        summary = "Intended to be used to rebuild a whole tree/subtree on language or maxObject change.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/rebuild",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategory200Response> rebuildNode(
        @NotNull @Parameter(name = "maxObjects", description = "", required = true) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) ExpandNodeRequest expandNodeRequest
    ) {
        // There is no nodeID here. The literal /node/rebuild route wins over /node/{nodeID} in
        // Spring's matching, so these requests never reach getNodeDetails. maxObjects is required,
        // with the same rules as in expandNode.
        return getDelegate().rebuildNode(maxObjects, lang, frontendDataVersion, expandNodeRequest);
    }

    /**
     * POST /node/{nodeID}/update : Update the specified node.
     *
     * @param maxObjects  (required)
     * @param nodeID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param expandNodeRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "updateNode",
        summary = "Update the specified node.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/node/{nodeID}/update",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategory200Response> updateNode(
        @NotNull @Parameter(name = "maxObjects", description = "", required = true) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
        @Parameter(name = "nodeID", description = "", required = true) @PathVariable("nodeID") String nodeID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) ExpandNodeRequest expandNodeRequest
    ) {
        // Unlike expandNode, this takes no relation, direction or category. expandNode,
        // rebuildNode and updateNode all share ExpandNodeRequest and GetCategory200Response.
        return getDelegate().updateNode(maxObjects, nodeID, lang, frontendDataVersion, expandNodeRequest);
    }

}
