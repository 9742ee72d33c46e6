package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree409Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree410Response;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO2;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Four endpoints on /tree. Create is POST /tree and update is POST /tree/{savedExplorationID}, so
 * the two are told apart only by the path variable. DELETE shares the update path under a
 * different method. lang and frontendDataVersion are optional on all four, and the body, where
 * present, is also optional, so the delegate must accept null for each.
 */
@Validated
@io.swagger.v3.oas.annotations.tags.Tag(name = "tree", description = "the tree API")
public interface TreeApi {

    /**
     * Builds a new wrapper per call. Since it overrides nothing, every tree endpoint falls to the
     * TreeApiDelegate defaults and answers 501 unless this is overridden.
     */
    default TreeApiDelegate getDelegate() {
        return new TreeApiWrapper(this);
    }

    /**
     * DELETE /tree/{savedExplorationID} : Delete a saved exploration.
     *
     * @param savedExplorationID The ID of the saved exploration to delete. (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 204)
     * @see TreeApiDelegate#deleteTree
     */
     @Operation(
        operationId = "deleteTree",
        summary = "Delete a saved exploration.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "204", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = de.cybenix.semspect.server.view.rest.model.EmptyResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = "/tree/{savedExplorationID}",
        produces = { "application/json" }
    )
    default ResponseEntity<de.cybenix.semspect.server.view.rest.model.EmptyResponse> deleteTree(
        @Parameter(name = "savedExplorationID", description = "", required = true) @PathVariable("savedExplorationID") String savedExplorationID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // savedExplorationID comes from the path and is required. Success is documented as 204,
        // yet the mapping still produces application/json with an EmptyResponse schema.
        return getDelegate().deleteTree(savedExplorationID, lang, frontendDataVersion);
    }


    /**
     * GET /tree : Get all saved explorations.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return OK (status code 200)
     * @see TreeApiDelegate#getTrees
     */
     @Operation(
        operationId = "getTrees",
        summary = "Get all saved explorations.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetTrees200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/tree",
        produces = { "application/json" }
    )
    default ResponseEntity<GetTrees200Response> getTrees(
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // GET with no body. Only lang and frontendDataVersion are passed on.
        return getDelegate().getTrees(lang, frontendDataVersion);
    }


    /**
     * POST /tree : Create a new saved exploration.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param savedExplorationDTO2  (optional)
     * @return (Created): done (status code 201)
     *         or (Conflict): name of the saved exploration already in use (status code 409)
     *         or If the saved exploration has been already deleted.  (status code 410)
     * @see TreeApiDelegate#saveTree
     */
     @Operation(
        operationId = "saveTree",
        summary = "Create a new saved exploration.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "201", description = "(Created): done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree201Response.class))),
            @ApiResponse(responseCode = "409", description = "(Conflict): name of the saved exploration already in use", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree409Response.class))),
            @ApiResponse(responseCode = "410", description = "If the saved exploration has been already deleted. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree410Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/tree",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<SaveTree201Response> saveTree(
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "SavedExplorationDTO", description = "") @Valid @RequestBody(required = false) SavedExplorationDTO2 savedExplorationDTO2
    ) {
        // The body may be null because it is optional. Besides 201, the documented outcomes are
        // 409 when the exploration name is already in use and 410 when it has been deleted.
        return getDelegate().saveTree(lang, frontendDataVersion, savedExplorationDTO2);
    }


    /**
     * POST /tree/{savedExplorationID} : Update an existing saved exploration.
     *
     * @param savedExplorationID The ID of the saved exploration to update. (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param savedExplorationDTO2  (optional)
     * @return OK (status code 200)
     *         or If the saved exploration has been already deleted.  (status code 410)
     * @see TreeApiDelegate#updateTree
     */
     @Operation(
        operationId = "updateTree",
        summary = "Update an existing saved exploration.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree201Response.class))),
            @ApiResponse(responseCode = "410", description = "If the saved exploration has been already deleted. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree410Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/tree/{savedExplorationID}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<SaveTree201Response> updateTree(
        @Parameter(name = "savedExplorationID", description = "", required = true) @PathVariable("savedExplorationID") String savedExplorationID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "SavedExplorationDTO", description = "") @Valid @RequestBody(required = false) SavedExplorationDTO2 savedExplorationDTO2
    ) {
        // Passes the ID first, then two Strings in a row, then the body. Swapping lang and
        // frontendDataVersion would still compile, so keep the delegate order identical.
        return getDelegate().updateTree(savedExplorationID, lang, frontendDataVersion, savedExplorationDTO2);
    }

}
