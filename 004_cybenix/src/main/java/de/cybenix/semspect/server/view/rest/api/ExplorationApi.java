package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.Errors;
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
import de.cybenix.semspect.server.view.rest.model.NodeRequestDTO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "Exploration", description = "the Exploration API")
public interface ExplorationApi {

    /**
     * Returns the delegate that handles the requests; by default an adapter bound to this API.
     */
    default ExampleRestApi delegate() {
        // A new adapter is built on every call, so nothing it holds survives between requests.
        // ExplorationController overrides this to return one delegate that is fixed at
        // construction.
        return new ApiDelegateAdapter(this);
    }

    String EXPAND_PATH = "/node/{nodeID}/expand/{relationID}/{direction}/{categoryID}";
    String DESCRIPTION_PATH = "/node/{nodeID}/description";
    /**
     * NODE_PATH and REBUILD_PATH are both POST. Spring ranks the literal /node/rebuild above the
     * /node/{nodeID} pattern, so getNodeDetails can never receive a nodeID of rebuild.
     */
    String NODE_PATH = "/node/{nodeID}";
    /**
     * CSV_PATH and QUERY_PATH take the same parameters as NODE_PATH. The table, its CSV export and
     * its query stay aligned only while all three signatures change together.
     */
    String CSV_PATH = "/node/{nodeID}/csv";
    String QUERY_PATH = "/node/{nodeID}/query";
    String EXPANSION_OPTIONS_PATH = "/node/{nodeID}/expansionoptions";
    String HISTOGRAMS_PATH = "/node/{nodeID}/histograms";
    /**
     * objectCount is the only mixed-case segment. Path matching is case-sensitive, so clients must
     * send exactly this spelling.
     */
    String OBJECT_COUNT_PATH = "/node/{nodeID}/objectCount";
    String TO_QUERY_PATH = "/node/{nodeID}/toQuery";
    String REBUILD_PATH = "/node/rebuild";
    String UPDATE_PATH = "/node/{nodeID}/update";

    /**
     * POST /node/{nodeID}/expand/{relationID}/{direction}/{categoryID} : Expand the given node according to the specified given arguments.
     *
     * @param maxObjects       (required)
     * @param nodeID           (required)
     * @param relationID       (required)
     * @param direction        (required)
     * @param categoryID       (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param expandNodeRequest (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "expandNode",
            summary = "Expand the given node according to the specified given arguments.",
            tags = {"Exploration"},
            responses = {@ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class))})}
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = EXPAND_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategory200Response> expandNode(@NotNull @Parameter(name = "maxObjects", description = "", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects, @Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "relationID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("relationID") String relationID, @Parameter(name = "direction", description = "", required = true, in = ParameterIn.PATH) @PathVariable("direction") Direction direction, @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) @Nullable ExpandNodeRequest expandNodeRequest) {
        // This forwards to expandNodeWithDirection, not to the delegate's expandNode, which serves
        // rebuildNode. Direction is converted from the path segment before this runs, and a
        // segment naming no Direction constant is rejected as a type mismatch. frontendDataVersion
        // is forwarded even though the Javadoc above lists no entry for it.
        return delegate().expandNodeWithDirection(maxObjects, nodeID, relationID, direction, categoryID, lang, frontendDataVersion, database, sessionId, expandNodeRequest);
    }

    /**
     * POST /node/{nodeID}/description : Get the query for a given node.
     *
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param getQueryRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
            operationId = "getDescription",
            summary = "Get the query for a given node.",
            tags = {"Report"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetDescription200Response.class))}),
                    @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Errors.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = DESCRIPTION_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetDescription200Response> getDescription(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "GetQueryRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetQueryRequest getQueryRequest) {
        // This shares its summary and request body type with getQuery but calls the delegate's
        // getDescription; only the delegate method and the response type differ. The body is
        // optional, so the delegate receives null when none is sent.
        return delegate().getDescription(nodeID, lang, frontendDataVersion, database, sessionId, getQueryRequest);
    }

    /**
     * POST /node/{nodeID} : Get the node details for a given node.
     *
     * @param nodeID             (required)
     * @param lang               (optional)
     * @param limit              (optional)
     * @param start              (optional)
     * @param sort               Index of column to sort starting from 0. (optional)
     * @param dir                (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database           (optional)
     * @param sessionId          Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     */
    @Operation(
            operationId = "getNodeDetails",
            summary = "Get the node details for a given node.",
            tags = {"Report"},
            responses = {@ApiResponse(responseCode = "200", description = "Done", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetNodeDetails200Response.class))})}
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = NODE_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetNodeDetails200Response> getNodeDetails(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit, @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start, @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort, @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest getNodeDetailsRequest) {
        // limit and start arrive as null when absent, and no default is applied here, so paging
        // defaults are left to the delegate. sort is documented as a zero-based column index but
        // is bound as a String and passed on unparsed, so a non-numeric value reaches the delegate
        // unchanged.
        return delegate().getNodeDetails(nodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, getNodeDetailsRequest);
    }

    /** POST /node/{nodeID}/csv : Get the node details for a given node as csv.
     *
     * @param nodeID             (required)
     * @param lang               (optional)
     * @param limit              (optional)
     * @param start              (optional)
     * @param sort               Index of column to sort starting from 0. (optional)
     * @param dir                (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database           (optional)
     * @param sessionId          Id identifying one session. Used in all non session paths (optional)
     * @param GetNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     */
    @Operation(
            operationId = "getNodeDetailsCSV",
            summary = "Get the node details for a given node as csv.",
            tags = {"Report"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "Done", content = {@Content(mediaType = "text/csv", schema = @Schema(implementation = Resource.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = CSV_PATH,
            produces = { "text/csv" },
            consumes = { "application/json" }
    )
    default ResponseEntity<Resource> getNodeDetailsCsv(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit, @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start, @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort, @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest GetNodeDetailsRequest) {
        // The arguments match getNodeDetails in type and order, so a client can reuse one query
        // string and body for the table and its CSV export. The body parameter is named
        // GetNodeDetailsRequest like its type; inside this method that name refers to the
        // parameter, not the class.
        return delegate().getNodeDetailsResource(nodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, GetNodeDetailsRequest);
    }

    /**
     * POST /node/{nodeID}/query : Get the node details query for a given node.
     *
     * @param nodeID             (required)
     * @param lang               (optional)
     * @param limit              (optional)
     * @param start              (optional)
     * @param sort               Index of column to sort starting from 0. (optional)
     * @param dir                (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database           (optional)
     * @param sessionId          Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
            operationId = "getNodeDetailsQuery",
            summary = "Get the node details query for a given node.",
            tags = {"Report"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class))}),
                    @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Errors.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = QUERY_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetQuery200Response> getNodeDetailsQuery(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "limit", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "limit", required = false) @Nullable Long limit, @Parameter(name = "start", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "start", required = false) @Nullable Long start, @Parameter(name = "sort", description = "Index of column to sort starting from 0.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sort", required = false) @Nullable String sort, @Parameter(name = "dir", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "dir", required = false) @Nullable String dir, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "GetNodeDetailsRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetNodeDetailsRequest getNodeDetailsRequest) {
        // This returns the query behind the node details instead of the rows. The paging and sort
        // arguments are forwarded exactly as in getNodeDetails, so the delegate sees the same view
        // parameters.
        return delegate().getNodeQuery(nodeID, lang, limit, start, sort, dir, frontendDataVersion, database, sessionId, getNodeDetailsRequest);
    }

    /**
     * POST /node/{nodeID}/expansionoptions : Get the expansion options of a given node.
     *
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param nodeRequestDTO   (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getNodeExpansionOptions",
            summary = "Get the expansion options of a given node.",
            tags = {"Exploration"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = EXPANSION_OPTIONS_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategoryExpansionOptions200Response> getNodeExpansionOptions(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) @Nullable NodeRequestDTO nodeRequestDTO) {
        // This is a node-level path that calls a category-named delegate method; the histograms
        // and object count endpoints follow the same pattern. None of these three accepts
        // frontendDataVersion.
        return delegate().getCategoryExpansionOptions(nodeID, lang, database, sessionId, nodeRequestDTO);
    }

    /**
     * POST /node/{nodeID}/histograms : Get the histograms of the provided node.
     *
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param nodeRequestDTO   (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getNodeHistograms",
            summary = "Get the histograms of the provided node.",
            tags = {"Exploration"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryHistograms200Response.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = HISTOGRAMS_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategoryHistograms200Response> getNodeHistograms(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) @Nullable NodeRequestDTO nodeRequestDTO) {
        // This takes the same optional NodeRequestDTO body as the expansion options and object
        // count endpoints, and forwards null when it is absent.
        return delegate().getCategoryHistograms(nodeID, lang, database, sessionId, nodeRequestDTO);
    }

    /**
     * POST /node/{nodeID}/objectCount : Get the object count of the provided node.
     *
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param nodeRequestDTO   (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getNodeObjectCount",
            summary = "Get the object count of the provided node.",
            tags = {"Exploration"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryObjectCount200Response.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = OBJECT_COUNT_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategoryObjectCount200Response> getNodeObjectCount(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "NodeRequestDTO", description = "") @Valid @RequestBody(required = false) @Nullable NodeRequestDTO nodeRequestDTO) {
        return delegate().getCategoryObjectCount(nodeID, lang, database, sessionId, nodeRequestDTO);
    }

    /**
     * POST /node/{nodeID}/toQuery : Get the query for a given node.
     *
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param getQueryRequest  (optional)
     * @return OK (status code 200)
     *         or Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column.  (status code 400)
     */
    @Operation(
            operationId = "getQuery",
            summary = "Get the query for a given node.",
            tags = {"Report"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetQuery200Response.class))}),
                    @ApiResponse(responseCode = "400", description = "Returned if the tree could not be parsed or a filter was defined on a PredecessorCount column. ", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Errors.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = TO_QUERY_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetQuery200Response> getQuery(@Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "GetQueryRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetQueryRequest getQueryRequest) {
        // This has the same signature as getDescription; only the delegate method and the response
        // type differ.
        return delegate().getQuery(nodeID, lang, frontendDataVersion, database, sessionId, getQueryRequest);
    }

    /**
     * POST /node/rebuild : Intended to be used to rebuild a whole tree/subtree on language or maxObject change.
     *
     * @param maxObjects       (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param expandNodeRequest (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "rebuildNode",
            summary = "Intended to be used to rebuild a whole tree/subtree on language or maxObject change.",
            tags = {"Exploration"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = REBUILD_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategory200Response> rebuildNode(@NotNull @Parameter(name = "maxObjects", description = "", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false)  @Nullable String lang, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) @Nullable ExpandNodeRequest expandNodeRequest) {
        // This has no nodeID. It forwards to the delegate's six-argument expandNode, which is a
        // different call from the expandNode endpoint above. maxObjects is checked for null before
        // this runs.
        return delegate().expandNode(maxObjects, lang, frontendDataVersion, database, sessionId, expandNodeRequest);
    }

    /**
     * POST /node/{nodeID}/update : Update the specified node.
     *
     * @param maxObjects       (required)
     * @param nodeID           (required)
     * @param lang             (optional)
     * @param database         (optional)
     * @param sessionId        Id identifying one session. Used in all non session paths (optional)
     * @param expandNodeRequest (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "updateNode",
            summary = "Update the specified node.",
            tags = {"Exploration"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {@Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class))})
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = UPDATE_PATH,
            produces = {"application/json"},
            consumes = {"application/json"}
    )

    default ResponseEntity<GetCategory200Response> updateNode(@NotNull @Parameter(name = "maxObjects", description = "", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects, @Parameter(name = "nodeID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("nodeID") String nodeID, @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, @Parameter(name = "ExpandNodeRequest", description = "") @Valid @RequestBody(required = false) @Nullable ExpandNodeRequest expandNodeRequest) {
        // This forwards nodeID to expandNodeWithFilter without relationID, direction or
        // categoryID, unlike the expandNode endpoint that shares its parameter set.
        return delegate().expandNodeWithFilter(maxObjects, nodeID, lang, frontendDataVersion, database, sessionId, expandNodeRequest);
    }

}
