/*
 * Declares the GET endpoint that starts the backend if needed and reports the current data state,
 * documented with Swagger annotations. Each call is forwarded to the InitApiDelegate chosen by
 * getDelegate. Like the other API interfaces here, it carries no base path of its own;
 * InitApiController adds it.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.InitAnswerDTO;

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
 * REST API that starts the backend and reports the current data state.
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface InitApi {

    /**
     * Implicitly public static final, so it can serve as the constant mapping value below.
     */
    String PATH_INIT = "/init";

    default InitApiDelegate getDelegate() {
        // Creates a fresh adapter on each call. The adapter overrides nothing, so init falls
        // through to the default 501 response of InitApiDelegate. InitApiController replaces this
        // with its stored delegate.
        return new InitApiDelegateAdapter(this);
    }

    /**
     * GET /init : Starts the backend if not yet running and returns the current data state.
     *
     * @return the current data state (status code 200)
     */
    @Operation(
        operationId = "init",
        summary = "Starts the backend if not yet running and returns the current data state.",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description =
                "OK", content = @Content(mediaType =
                "application/json", schema = @Schema(implementation = InitAnswerDTO.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_INIT,
        produces = { "application/json" }
    )
    default ResponseEntity<InitAnswerDTO> init(@Parameter(name = "lang",
        description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang",
            required = false) @Nullable String lang,
        @Parameter(name = "database", description = "",
            in = ParameterIn.QUERY) @Valid @RequestParam(value = "database",
                required = false) @Nullable String database,
        @Parameter(name = "sessionId", description =
            "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid
                @RequestParam(value = "sessionId",
                    required = false) @Nullable String sessionId) {
        // All three query parameters are optional and arrive as null when absent. For example, GET
        // /api/init?lang=de passes "de", null, null.
        return getDelegate().init(lang, database, sessionId);
    }

}
