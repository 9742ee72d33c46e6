package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.DeleteUserData200Response;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Contains the method to delete the user data.
 *
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface UserDataApi {

    /**
     * Named copy of the route only. The mapping below repeats its own literal "/userdata", so
     * changing this constant alone moves no endpoint. With the controller's default base path the
     * full route is "/api/userdata".
     */
    String USERDATA_PATH = "/userdata";
    /**
     * Default used when an implementor does not override it. UserDataController overrides it with
     * the delegate fixed at construction.
     */
    default UserDataApiDelegate getDelegate() {
        // A new fallback is built on every call. It adds no methods, so each operation answers
        // with the delegate interface's default, 501 Not Implemented.
        return new UserDataApiFallback(this);
    }

    /**
     * DELETE /userdata : Deletes all user data (custom categories, saved explorations).
     *
     * @param force              If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @return Done (status code 200)
     */
    @Operation(
            operationId = "deleteUserData",
            summary = "Deletes all user data (custom categories, saved explorations).",
            tags = { "Initialization" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Done", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = DeleteUserData200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/userdata",
            produces = { "application/json" }
    )
    default ResponseEntity<DeleteUserData200Response> deleteUserData(
            @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ", in = ParameterIn.QUERY) @Valid @RequestParam(value = "force", required = false) @Nullable Boolean force,
            @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
    ) {
        // Every query parameter is optional and reaches the delegate as null when absent. force is
        // a Boolean rather than a boolean, so null, true and false stay distinct.
        return getDelegate().deleteUserData(force, frontendDataVersion, database, sessionId);
    }

}
