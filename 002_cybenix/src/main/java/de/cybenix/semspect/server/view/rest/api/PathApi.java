package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO2;
import de.cybenix.semspect.server.view.rest.model.DeletePathLockedResponse;
import de.cybenix.semspect.server.view.rest.model.DeletePathResponse;
import de.cybenix.semspect.server.view.rest.model.DtoMarker;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.SavePath409Marker;
import de.cybenix.semspect.server.view.rest.model.UpdatePath423Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "path", description = "the path API")
public interface PathApi {

    /**
     * This is the fallback for implementors that don't override it. It builds a new wrapper on
     * every call, and because the wrapper overrides nothing, every endpoint falls through to the
     * PathApiDelegate defaults and answers 501. PathApiController overrides this method with a
     * delegate fixed at construction.
     */
    default PathApiDelegate getDelegate() {
        return new PathApiDelegateWrapper(this);
    }

    /**
     * DELETE /path/{id} : Delete a user defined category.
     *
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 200)
     *         or Only for force&#x3D;false: If the user category is used in the path of another category or in one of the explorations saved by the user, the delete operation will fail. In that case the list of categories and/or explorations preventing the deletion will be returned.  (status code 423)
     * @see PathApi#deletePath
     */
    @Operation(
        operationId = "deletePath",
        summary = "Delete a user defined category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DeletePathResponse.class))),
            @ApiResponse(responseCode = "423", description = "Only for force=false: If the user category is used in the path of another category or in one of the explorations saved by the user, the delete operation will fail. In that case the list of categories and/or explorations preventing the deletion will be returned. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DeletePathLockedResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = "/path/{id}",
        produces = { "application/json" }
    )
    default ResponseEntity<DeletePathResponse> deletePath(
        @Parameter(name = "id", description = "ID of a given user defined category.", required = true) @PathVariable("id") String id,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error. ") @Valid @RequestParam(value = "force", required = false) Boolean force,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // force is a Boolean and arrives as null when the query parameter is omitted, not as
        // false. The delegate therefore decides whether a missing flag counts as force=false,
        // which is the only case the 423 response is documented for. No consumes is declared, so
        // DELETE requests are not filtered by content type.
        return getDelegate().deletePath(id, lang, force, frontendDataVersion);
    }


    /**
     * GET /path : Get all existing user defined categories.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return OK (status code 200)
     * @see PathApi#getPaths
     */
    @Operation(
        operationId = "getPaths",
        summary = "Get all existing user defined categories.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetPaths200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/path",
        produces = { "application/json" }
    )
    default ResponseEntity<GetPaths200Response> getPaths(
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // This is a GET with no body. Both query parameters are null when omitted, and there is no
        // other input to validate.
        return getDelegate().getPaths(lang, frontendDataVersion);
    }


    /**
     * POST /path : Create a new user defined category.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param customCategoryDefinitionDTO  (optional)
     * @return Done (status code 201)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     * @see PathApi#savePath
     */
    @Operation(
        operationId = "savePath",
        summary = "Create a new user defined category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "201", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath201Response.class))),
            @ApiResponse(responseCode = "409", description = "Conflict error response in case a custom category could not updated or created.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DtoMarker.class))),
            @ApiResponse(responseCode = "410", description = "If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath409Marker.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/path",
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<SavePath201Response> savePath(
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "CustomCategoryDefinitionDTO", description = "") @Valid @RequestBody(required=false) CustomCategoryDefinitionDTO2 customCategoryDefinitionDTO
    ) {
        // A successful create is documented as 201 here, while updatePath documents 200 with the
        // same SavePath201Response type. The 409 and 410 outcomes exist only in the declarations
        // above, and any code that produces them sits in the delegate. The body is optional, so
        // customCategoryDefinitionDTO may be null.
        return getDelegate().savePath(lang, frontendDataVersion, customCategoryDefinitionDTO);
    }


    /**
     * POST /path/{id} : Create or update a user defined category.
     *
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param updatePathRequest  (optional)
     * @return Done (status code 200)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     *         or Trying to update with cyclic custom category definition or updating with path with dependency (without force flag) causes a HTTP status 423 (LOCKED. In addition the data part contains the paths/trees on which depend upon the category that was tried to be updated.  (status code 423)
     * @see PathApi#updatePath
     */
    @Operation(
        operationId = "updatePath",
        summary = "Create or update a user defined category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath201Response.class))),
            @ApiResponse(responseCode = "409", description = "Conflict error response in case a custom category could not updated or created.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DtoMarker.class))),
            @ApiResponse(responseCode = "410", description = "If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath409Marker.class))),
            @ApiResponse(responseCode = "423", description = "Trying to update with cyclic custom category definition or updating with path with dependency (without force flag) causes a HTTP status 423 (LOCKED. In addition the data part contains the paths/trees on which depend upon the category that was tried to be updated. ", content = @Content(mediaType = "application/json", schema = @Schema(implementation = UpdatePath423Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/path/{id}",
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<SavePath201Response> updatePath(
        @Parameter(name = "id", description = "ID of a given user defined category.", required = true) @PathVariable("id") String id,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error. ") @Valid @RequestParam(value = "force", required = false) Boolean force,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "UpdatePathRequest", description = "") @Valid @RequestBody(required=false) UpdatePathRequest updatePathRequest
    ) {
        // Spring tells this mapping apart from savePath by the extra id segment, and from
        // deletePath by the HTTP method. force is null when omitted, as in deletePath, and
        // updatePathRequest is null when no body is sent.
        return getDelegate().updatePath(id, lang, force, frontendDataVersion, updatePathRequest);
    }

}
