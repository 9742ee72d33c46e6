/*
 * Maps the three object endpoints to Spring MVC handler methods and forwards each call unchanged
 * to an ObjectApiDelegate. All three are POST, and each consumes and produces JSON. Spring binds
 * the path variables, query parameters and the optional JSON body, and runs validation. Only then
 * does it invoke the default method, which passes the bound values to getDelegate() and returns
 * whatever ResponseEntity the delegate produces. All behaviour lives in the delegate: an
 * implementing controller overrides getDelegate() to choose it, otherwise each call gets a fresh
 * wrapper around this interface. The Swagger annotations only describe the operations for the
 * generated OpenAPI documentation.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction2;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "object", description = "the object API")
public interface ObjectApi {

    /**
     * Supplies the target of every handler method below. This default builds a new
     * ObjectApiDelegateWrapper on each call, so no delegate state carries over from one request to
     * the next. Implementers that keep a single delegate, such as ObjectApiController, override
     * this method to return that instance instead.
     */
    default ObjectApiDelegate getDelegate() {
        // The wrapper keeps a reference to this API but declares no methods of its own, so calls
        // made through it run ObjectApiDelegate's own implementations.
        return new ObjectApiDelegateWrapper(this);
    }

    /**
     * POST /object/{objectID}/expand/{relationID}/{direction}/{categoryID} : Expand object
     *
     * @param maxObjects (required)
     * @param objectID (required)
     * @param relationID (required)
     * @param direction (required)
     * @param categoryID (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "expandObject",
        summary = "Expand object",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/object/{objectID}/expand/{relationID}/{direction}/{categoryID}",
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategory200Response> expandObject(
        @NotNull @Parameter(name = "maxObjects", description = "", required = true) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
        @Parameter(name = "objectID", description = "", required = true) @PathVariable("objectID") String objectID,
        @Parameter(name = "relationID", description = "", required = true) @PathVariable("relationID") String relationID,
        @Parameter(name = "direction", description = "", required = true) @PathVariable("direction") Direction2 direction,
        @Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required=false) GetInfoRequest getInfoRequest
    ) {
        // Arguments are passed in declaration order. maxObjects is always present, because
        // required=true rejects requests without it. lang, frontendDataVersion and getInfoRequest
        // are null whenever the client omits them. direction arrives already converted from the
        // path segment to Direction2; a segment that cannot be converted fails binding, so this
        // line never runs for it.
        return getDelegate().expandObject(maxObjects, objectID, relationID, direction, categoryID, lang, frontendDataVersion, getInfoRequest);
    }


    /**
     * POST /object/{objectID} : Get the dossier of a given object.
     *
     * @param objectID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getObjectDossierRequest  (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getObjectDossier",
        summary = "Get the dossier of a given object.",
        tags = { "Report" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetObjectDossier200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/object/{objectID}",
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<GetObjectDossier200Response> getObjectDossier(
        @Parameter(name = "objectID", description = "", required = true) @PathVariable("objectID") String objectID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetObjectDossierRequest", description = "") @Valid @RequestBody(required=false) GetObjectDossierRequest getObjectDossierRequest
    ) {
        // Same forwarding pattern for the dossier route. objectID is the only value guaranteed to
        // be present, and getObjectDossierRequest is null when the POST carries no body, so the
        // delegate has to accept a null request object.
        return getDelegate().getObjectDossier(objectID, lang, frontendDataVersion, getObjectDossierRequest);
    }


    /**
     * POST /object/{objectID}/expansionoptions : Get the expansion options of a single object.
     *
     * @param objectID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getObjectExpansionOptions",
        summary = "Get the expansion options of a single object.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/object/{objectID}/expansionoptions",
        produces = { "application/json" }, 
        consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(
        @Parameter(name = "objectID", description = "", required = true) @PathVariable("objectID") String objectID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required=false) GetInfoRequest getInfoRequest
    ) {
        // Forwards with the same shape as getObjectDossier but with a GetInfoRequest body. Because
        // {objectID} matches a single path segment, a call to /object/x/expansionoptions reaches
        // this handler and never getObjectDossier.
        return getDelegate().getObjectExpansionOptions(objectID, lang, frontendDataVersion, getInfoRequest);
    }

}
