package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Reload200Response;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * A single DELETE /userdata endpoint whose documented success body uses the Reload200Response
 * schema. Both parameters are optional and may be null.
 */
@Validated
@io.swagger.v3.oas.annotations.tags.Tag(name = "userdata", description = "the userdata API")
public interface UserDataApi {

    /**
     * Creates a new ReloadDelegateProviderDefault around this interface on every call. Override it
     * to supply a shared delegate.
     */
    default ReloadApiDelegate2 getDelegate() {
        return new ReloadDelegateProviderDefault(this);
    }

    /**
     * DELETE /userdata : Delete all user data
     *
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 200)
     * @see ReloadApiDelegate2#reload
     */
     @Operation(
        operationId = "deleteUserData",
        summary = "Delete all user data",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Reload200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = "/userdata",
        produces = { "application/json" }
    )
    default ResponseEntity<Reload200Response> deleteUserData(
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ") @Valid @RequestParam(value = "force", required = false) Boolean force,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // Forwards force and frontendDataVersion, in that order, to the delegate's reload method.
        // A missing force parameter arrives as null rather than false.
        return getDelegate().reload(force, frontendDataVersion);
    }

}
