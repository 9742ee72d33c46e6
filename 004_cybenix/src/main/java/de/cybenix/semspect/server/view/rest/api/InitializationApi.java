package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.ReloadAnswerDTO;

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
 * Request mappings of the Initialization API.
 * Each call is handed to the {@link InitializationApiDelegate} returned by {@link #getInitializationDelegate()}.
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface InitializationApi {

    /**
     * Relative to the controller's base path; with the default this is /api/reload.
     * reloadConfigPath starts with it, but the two are separate exact mappings.
     */
    String reloadPath = "/reload";

    String reloadConfigPath = "/reload/config";

    /**
     * Without an override, this hands out a new wrapper per call. Its operations fall back to the
     * InitializationApiDelegate defaults, which answer 501. InitializationController overrides it.
     */
    default InitializationApiDelegate getInitializationDelegate() {
        return new InitializationApiDelegateWrapper(this);
    }

    /**
     * POST /reload : Reload underlying data
     *
     * @param force               If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "reload",
        summary = "Reload underlying data",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = ReloadAnswerDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = reloadPath,
        produces = { "application/json" }
    )
    default ResponseEntity<ReloadAnswerDTO> reload(
        @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error. ", in = ParameterIn.QUERY) @Valid @RequestParam(value = "force", required = false) @Nullable Boolean force,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
    ) {
        // Arguments are passed by position. frontendDataVersion, database and sessionId are all
        // Strings, so reordering them still compiles. Each is null when absent, and force is null
        // rather than false when not given.
        return getInitializationDelegate().reload(force, frontendDataVersion, database, sessionId);
    }


    /**
     * POST /reload/config : Reload configuration
     *
     * @param database (optional)
     * @return Configuration was reloaded successfully (status code 204)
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
        value = reloadConfigPath
    )
    default ResponseEntity<Void> reloadConfig(
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database
    ) {
        // No produces is declared, since success is documented as 204 with no body. The default
        // delegate still answers 501.
        return getInitializationDelegate().reloadConfig(database);
    }

}
