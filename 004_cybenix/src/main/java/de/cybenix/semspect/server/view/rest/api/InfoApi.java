/*
 * Declares the POST endpoint that reports backend and ontology information, documented with
 * Swagger annotations, and forwards each call to an InfoApiDelegate. The interface sets only the
 * relative path; the base path comes from the class-level mapping of the implementing controller,
 * such as InfoApiController with its /api default. getDelegate decides where the work goes. The
 * default wraps this API in a new InfoApiDelegateAdapter, whose inherited getInfo answers 501, and
 * the controller overrides it to use a stored delegate.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.Info;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * REST API that returns information about the backend and the loaded Ontology.
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface InfoApi {

    /**
     * Interface fields are implicitly public static final. This path is therefore a compile-time
     * constant, usable in the mapping annotation below and by other code.
     */
    String PATH_INFO = "/info";

    /**
     * @return instance of {@link InfoApiDelegate}
     */
    default InfoApiDelegate getDelegate() {
        // A new adapter is built on every call. It declares no methods of its own, so calls
        // through it reach the InfoApiDelegate defaults.
        return new InfoApiDelegateAdapter(this);
    }

    /**
     * POST /info : Retrieves information about the backend and the loaded Ontology.
     *
     * @return Information about the backend (status code 200)
     */
    @Operation(
        operationId = "getInfo",
        summary = "Retrieves information about the backend and the loaded Ontology.",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description =
                "OK", content = @Content(mediaType =
                "application/json", schema = @Schema(implementation = Info.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_INFO,
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<Info> getInfo(
        @Parameter(name = "lang", description = "",
            in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang",
                required = false) @Nullable String lang,
        @Parameter(name = "database", description = "",
            in = ParameterIn.QUERY) @Valid @RequestParam(value = "database",
                required = false) @Nullable String database,
        @Parameter(name = "sessionId", description =
            "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid
                @RequestParam(value = "sessionId",
                    required = false) @Nullable String sessionId,
        @Parameter(name = "GetInfoRequest", description = "")
            @Valid @RequestBody(required = false) @Nullable GetInfoRequest
            request
    ) {
        // All four inputs are optional and may be null, including the JSON body. They are passed
        // through unchanged in the order lang, database, sessionId, request.
        return getDelegate().getInfo(lang, database, sessionId, request);
    }

}
