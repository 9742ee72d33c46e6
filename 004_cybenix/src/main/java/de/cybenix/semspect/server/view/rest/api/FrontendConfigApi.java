/*
 * Declares GET /frontend-config, whose handler takes no input and returns the map produced by the
 * FrontendConfigApiDelegate from getDelegate(). Unless an implementer overrides getDelegate, a new
 * FrontendConfigApiFallback is built on each call. That fallback inherits the delegate's default,
 * which answers 501 Not Implemented with no body.
 */
package de.cybenix.semspect.server.view.rest.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Contains the method to load the frontend configuration.
 *
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface FrontendConfigApi {

    /**
     * The mapping below repeats this literal rather than using the constant, so both need changing
     * together.
     */
    String FRONTEND_CONFIG_PATH = "/frontend-config";
    default FrontendConfigApiDelegate getDelegate() {
        return new FrontendConfigApiFallback(this);
    }

    /**
     * GET /frontend-config : Retrieves frontend configuration values from application.yaml.
     *
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getFrontendConfig",
            summary = "Retrieves frontend configuration values from application.yaml.",
            tags = { "Initialization" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = Map.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = "/frontend-config",
            produces = { "application/json" }
    )
    default ResponseEntity<Map<String, Object>> getFrontendConfig(
    ) {
        // This route has no query parameters or body. The delegate's map and status are returned
        // as is, written as JSON.
        return getDelegate().getFrontendConfig();
    }

}
