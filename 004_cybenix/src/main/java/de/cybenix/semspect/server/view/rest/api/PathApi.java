package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.view.rest.model.DeletePath200Response;
import de.cybenix.semspect.server.view.rest.model.DeletePath423Response;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.SavePath409Response;
import de.cybenix.semspect.server.view.rest.model.SavePath410Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePath423Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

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
public interface PathApi {
    /**
     * Uses the same template as updatePathItemPath, and only the HTTP method (DELETE vs POST)
     * tells the two apart. Giving both the same method makes the mappings ambiguous, and Spring
     * refuses to start.
     */
    public static final String deletePathItemPath = "/path/{id}";
    /**
     * Same URL as savePathPath: GET maps here and POST maps to savePath. Moving one constant
     * without the other splits the collection across two URLs.
     */
    public static final String pathsPath = "/path";
    /**
     * Distinguished from pathsPath only by its POST method.
     */
    public static final String savePathPath = "/path";
    /**
     * Updates use POST on the item URL, not PUT. Because DELETE and POST are both mapped on this
     * path, a PUT gets a 405 rather than a 404.
     */
    public static final String updatePathItemPath = "/path/{id}";

    /**
     * Creates a fresh PathApiDefaultDelegate on every call. PathController overrides this to reuse
     * one instance.
     */
    public default PathsApiDelegate getDelegate() {
        return new PathApiDefaultDelegate(this);
    }


    /**
     * Deletes existing user defined category.
     * 
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @return Done (status code 200)
     *         or If the user category is used in the path of another category or in one of the explorations saved by the user, the delete operation will fail. In that case the list of categories and/or explorations preventing the deletion will be returned.  (status code 423)
     */
    @Operation(
        operationId = "deletePath",
        summary = "Delete a user defined category.",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = DeletePath200Response.class))
            }),
            @ApiResponse(responseCode = "423", description = "Only for force=false: If the user category is used in the path of another category or in one of the explorations saved by the user, the delete operation will fail. In that case the list of categories and/or explorations preventing the deletion will be returned. ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = DeletePath423Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = deletePathItemPath,
        produces = { "application/json" }
    )
    public default ResponseEntity<DeletePath200Response> deletePath(
        @Parameter(name = "id", description = "ID of a given user defined category.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id, 
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ", in = ParameterIn.QUERY) @Valid @RequestParam(value = "force", required = false) @Nullable Boolean force, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
    ) {
        // force is a boxed Boolean, so the delegate sees null, not false, when it is omitted. The
        // documented 423 applies only to force=false, and its DeletePath423Response body is a
        // different class from the declared return type.
        return getDelegate().deletePath(id, lang, force, frontendDataVersion, database, sessionId);
    }


    /**
     * Returns all existing user defined categories.
     * 
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getPaths",
        summary = "Get all existing user defined categories.",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetPaths200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = pathsPath,
        produces = { "application/json" }
    )
    public default ResponseEntity<GetPaths200Response> getPaths(
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
    ) {
        // A GET with no body. All four parameters are optional and reach the delegate as null when
        // absent.
        return getDelegate().getPaths(lang, frontendDataVersion, database, sessionId);
    }


    /**
     * Creates a new user defined category.
     * 
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @param CustomCategoryDefinitionDTO  (optional)
     * @return Done (status code 201)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     */
    @Operation(
        operationId = "savePath",
        summary = "Create a new user defined category.",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "201", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath201Response.class))
            }),
            @ApiResponse(responseCode = "409", description = "Conflict error response in case a custom category could not updated or created.", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath409Response.class))
            }),
            @ApiResponse(responseCode = "410", description = "If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category. ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath410Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = savePathPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public default ResponseEntity<SavePath201Response> savePath(
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, 
        @Parameter(name = "CustomCategoryDefinitionDTO", description = "") @Valid @RequestBody(required = false) @Nullable CustomCategoryDefinitionDTO CustomCategoryDefinitionDTO
    ) {
        // The category definition body is optional, so a POST without one reaches the delegate as
        // null instead of being rejected with 400. Success is documented as 201, but the status
        // actually sent is whatever the delegate's ResponseEntity carries. The documented 409 and
        // 410 bodies are classes other than SavePath201Response.
        return getDelegate().savePath(lang, frontendDataVersion, database, sessionId, CustomCategoryDefinitionDTO);
    }


    /**
     * Creates a new user defined category or updates an existing one.
     * 
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @param UpdatePathRequest  (optional)
     * @return Done (status code 200)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     *         or Trying to update with cyclic custom category definition or updating with path with dependency (without force flag) causes a HTTP status 423 (LOCKED. In addition the data part contains the paths/trees on which depend upon the category that was tried to be updated.  (status code 423)
     */
    @Operation(
        operationId = "updatePath",
        summary = "Create or update a user defined category.",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath201Response.class))
            }),
            @ApiResponse(responseCode = "409", description = "Conflict error response in case a custom category could not updated or created.", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath409Response.class))
            }),
            @ApiResponse(responseCode = "410", description = "If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category. ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SavePath410Response.class))
            }),
            @ApiResponse(responseCode = "423", description = "Trying to update with cyclic custom category definition or updating with path with dependency (without force flag) causes a HTTP status 423 (LOCKED. In addition the data part contains the paths/trees on which depend upon the category that was tried to be updated. ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = UpdatePath423Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = updatePathItemPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public default ResponseEntity<SavePath201Response> updatePath(
        @Parameter(name = "id", description = "ID of a given user defined category.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id, 
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ", in = ParameterIn.QUERY) @Valid @RequestParam(value = "force", required = false) @Nullable Boolean force, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, 
        @Parameter(name = "UpdatePathRequest", description = "") @Valid @RequestBody(required = false) @Nullable UpdatePathRequest UpdatePathRequest
    ) {
        // Documented success here is 200, unlike savePath's 201, although both return
        // SavePath201Response. id comes from the path and is passed separately from the body, and
        // nothing here relates it to the body's contents. force is null when omitted.
        return getDelegate().updatePath(id, lang, force, frontendDataVersion, database, sessionId, UpdatePathRequest);
    }

}
