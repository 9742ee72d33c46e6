/*
 * Declares the GET endpoint that evaluates the license, documented with Swagger annotations. Each
 * call, with its optional lang and database query parameters, is forwarded to the
 * LicenseApiDelegate from getDelegate. The annotations document two outcomes, a LicenseDTO on 200
 * and a GetLicense403Response on 403, while the return type carries only LicenseDTO.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetLicense403Response;
import de.cybenix.semspect.server.view.rest.model.LicenseDTO;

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
 * REST API that evaluates the license.
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface LicenseApi {

    /**
     * Public static final constant holding the relative path. The base path of the controller is
     * prepended, giving /api/license by default.
     */
    String PATH_LICENSE = "/license";

    default LicenseApiDelegate getDelegate() {
        // By default this reaches the 501 response of LicenseApiDelegate through a new adapter on
        // each call. LicenseApiController overrides it.
        return new LicenseApiDelegateAdapter(this);
    }

    /**
     * GET /license : Evaluates given license
     *
     * @return the license evaluation (status code 200)
     *         or Forbidden (status code 403)
     */
    @Operation(
        operationId = "getLicense",
        summary = "Evaluates given license",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description =
                "OK", content = @Content(mediaType =
                "application/json", schema = @Schema(implementation = LicenseDTO.class))),
            @ApiResponse(responseCode = "403",
                description = "Forbidden", content =
                    @Content(mediaType = "application/json", schema = @Schema(implementation =
                        GetLicense403Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = PATH_LICENSE,
        produces = { "application/json" }
    )
    default ResponseEntity<LicenseDTO> getLicense(@Parameter(name = "lang",
        description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang",
            required = false) @Nullable String lang,
        @Parameter(name = "database", description = "",
            in = ParameterIn.QUERY) @Valid @RequestParam(value = "database",
                required = false) @Nullable String database) {
        // With required = false, an absent parameter binds as null rather than failing the
        // request. Both values are forwarded unchanged, lang first.
        return getDelegate().getLicense(lang, database);
    }

}
