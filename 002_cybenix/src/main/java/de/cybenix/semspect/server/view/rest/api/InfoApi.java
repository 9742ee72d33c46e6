/*
 * Declares POST /info, which reports backend and ontology information as JSON. Its optional lang
 * and license query parameters and its optional GetInfoRequest body are forwarded to the
 * InfoApiDelegate from getDelegate. Implementers change the behaviour by overriding getDelegate,
 * as InfoController does.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.InfoResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "info", description = "the info API")
public interface InfoApi {
    
    /**
     * The default builds a new InfoApiDefaultDelegate on each call. That delegate overrides
     * nothing, so an implementer that keeps this default gets 501 from getInfo.
     */
    default InfoApiDelegate getDelegate() {
        return new InfoApiDefaultDelegate(this);
    }

    /**
     * POST /info : Retrieves information about the backend and the loaded Ontology.
     *
     * @param lang  (optional)
     * @param license  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getInfo",
        summary = "Retrieves information about the backend and the loaded Ontology.",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = InfoResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/info",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<InfoResponse> getInfo(@Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "license", description = "") @Valid @RequestParam(value = "license", required = false) String license,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // Any of the three arguments may be null, because both query parameters are optional and
        // the body is required=false. For example, POST /info?lang=de with no body calls
        // getInfo("de", null, null). The delegate's ResponseEntity, status included, is returned
        // unchanged.
        return getDelegate().getInfo(lang, license, getInfoRequest);
    }

}
