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
 * Two POST endpoints under /reload. force is a nullable Boolean, so an absent parameter arrives as
 * null rather than false, and the delegate decides what null means.
 */
@Validated
@io.swagger.v3.oas.annotations.tags.Tag(name = "reload", description = "the reload API")
public interface ReloadApi {

    /**
     * Returns a fresh wrapper per call. Its methods are all defaults, so both endpoints give 501
     * unless this is overridden.
     */
    default ReloadApiDelegate getDelegate() {
        return new ReloadApiWrapper(this);
    }

    /**
     * POST /reload : Reload underlying data
     *
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 200)
     * @see ReloadApiDelegate#reload
     */
     @Operation(
        operationId = "reload",
        summary = "Reload underlying data",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Reload200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/reload",
        produces = { "application/json" }
    )
    default ResponseEntity<Reload200Response> reload(
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ") @Valid @RequestParam(value = "force", required = false) Boolean force,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion
    ) {
        // Forwards force before frontendDataVersion, matching the delegate signature.
        return getDelegate().reload(force, frontendDataVersion);
    }


    /**
     * POST /reload/config : Reload configuration
     *
     * @return Configuration was reloaded successfully (status code 204)
     * @see ReloadApiDelegate#reloadConfig
     */
     @Operation(
        operationId = "reloadConfig",
        summary = "Reload configuration",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "204", description = "Configuration was reloaded successfully")
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/reload/config"
    )
    default ResponseEntity<Void> reloadConfig(
    ) {
        // Takes no parameters and declares no produced or consumed type. Success is documented as
        // 204 with an empty body.
        return getDelegate().reloadConfig();
    }

}
