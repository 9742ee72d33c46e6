/*
 * Declares the GET /license endpoint. It takes optional lang and license query parameters and
 * returns a LicenseResponse as JSON, or a 403 body as the OpenAPI annotations describe. The
 * handler does no work of its own: it passes both parameters unchanged to whatever getDelegate
 * returns and returns that delegate's response. Implementing controllers override getDelegate.
 * Without an override, each call wraps this interface in a new LicenseApiForwarder, which has no
 * getLicense of its own and so falls back to LicenseApiDelegate's default.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetLicense403Response;
import de.cybenix.semspect.server.view.rest.model.LicenseResponse;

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
@Tag(name = "license", description = "the license API")
public interface LicenseApi {

    /**
     * Used only when an implementation does not override it. A fresh forwarder is built on every
     * call, so nothing carries over between requests.
     */
    default LicenseApiDelegate getDelegate() {
        return new LicenseApiForwarder(this);
    }

    /**
     * GET /license : Evaluates given license
     *
     * @param lang  (optional)
     * @param license  (optional)
     * @return OK (status code 200)
     *         or Forbidden (status code 403)
     */
    @Operation(
        operationId = "getLicense",
        summary = "Evaluates given license",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = LicenseResponse.class))),
            @ApiResponse(responseCode = "403", description = "Forbidden", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetLicense403Response.class))) 
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/license",
        produces = { "application/json" }
    )
    default ResponseEntity<LicenseResponse> getLicense(
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license
    ) {
        // Either argument may be null because neither query parameter is required, so the delegate
        // has to accept nulls.
        return getDelegate().getLicense(lang, license);
    }

}
