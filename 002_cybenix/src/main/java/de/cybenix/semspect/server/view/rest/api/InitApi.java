/*
 * Declares the GET /init endpoint, which takes an optional lang query parameter and produces JSON.
 * The default handler forwards lang to whichever InitApiDelegate getDelegate supplies. Unlike the
 * category and info endpoints, it declares no consumes type and takes no request body.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.InitResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "init", description = "the init API")
public interface InitApi {
    
    /**
     * Returns a new InitApiDefaultDelegate per call unless an implementer such as InitController
     * overrides this method. That delegate answers 501.
     */
    default InitApiDelegate getDelegate() {
        return new InitApiDefaultDelegate(this);
    }

    /**
     * GET /init : Starts the backend if not yet running and returns the current data state.
     *
     * @param lang  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "init",
        summary = "Starts the backend if not yet running and returns the current data state.",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = InitResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/init",
        produces = { "application/json" }
    )

    default ResponseEntity<InitResponse> init(@Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang
) {
        // lang is null when the query omits it; for example, GET /init calls init(null). The
        // delegate's ResponseEntity is returned unchanged.
        return getDelegate().init(lang);
    }

}
