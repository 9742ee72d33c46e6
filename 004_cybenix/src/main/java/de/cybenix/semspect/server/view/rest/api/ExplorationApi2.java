package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@Tag(name = "Exploration", description = "the Exploration API")
public interface ExplorationApi2 {
    /**
     * These paths are relative. The implementing controllers prefix them with their class-level
     * base path, which is "/api" unless openapi.semSpect.base-path is set, giving for example
     * "/api/object/42".
     */
    public static final String objectPath = "/object/{objectID}";
    /**
     * Every segment is required, so a URL missing one matches no route. The direction segment is
     * bound to the Direction enum, and a value that names no constant is rejected before the
     * delegate runs.
     */
    public static final String expandObjectPath = "/object/{objectID}/expand/{relationID}/{direction}/{categoryID}";
    /**
     * Shares the "/object/{objectID}" prefix with objectPath. The extra literal segment is what
     * keeps the two POST routes apart.
     */
    public static final String expansionOptionsPath = "/object/{objectID}/expansionoptions";

    /**
     * Builds a new DefaultApiDelegate2 on every call, so each request handled through this default
     * gets a fresh delegate. An implementer that needs one shared delegate must override this, as
     * ExplorationController2 does.
     */
    public default ExplorationApiDelegate getDelegate() {
        return new DefaultApiDelegate2(this);
    }



    /**
     * Expand an object based on the category. As path parameter the categoryID and relationID are given.
     * 
     * @param maxObjects  (required)
     * @param objectID   (required)
     * @param relationID   (required)
     * @param direction   (required)
     * @param categoryID   (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @param GetInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "expandObject",
        summary = "Expand object",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = expandObjectPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public default ResponseEntity<GetCategory200Response> expandObject(
        @NotNull @Parameter(name = "maxObjects", description = "", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects, 
        @Parameter(name = "objectID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("objectID") String objectID, 
        @Parameter(name = "relationID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("relationID") String relationID, 
        @Parameter(name = "direction", description = "", required = true, in = ParameterIn.PATH) @PathVariable("direction") Direction direction, 
        @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID, 
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, 
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest GetInfoRequest
    ) {
        // Arguments are forwarded unchanged and in declared order. Omitted optional query
        // parameters and an omitted body arrive as null, not as defaults. maxObjects is never null
        // here because it is both required and @NotNull.
        return getDelegate().expandObject(maxObjects, objectID, relationID, direction, categoryID, lang, frontendDataVersion, database, sessionId, GetInfoRequest);
    }


    /**
     * Returns the dossier of a given object.
     * 
     * @param objectID   (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @param GetObjectDossierRequest  (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "getObjectDossier",
        summary = "Get the dossier of a given object.",
        tags = {  "Report"},
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetObjectDossier200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = objectPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public default ResponseEntity<GetObjectDossier200Response> getObjectDossier(
        @Parameter(name = "objectID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("objectID") String objectID, 
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, 
        @Parameter(name = "GetObjectDossierRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetObjectDossierRequest GetObjectDossierRequest
    ) {
        // POST is used for a read so that the optional GetObjectDossierRequest body can be sent;
        // an absent body reaches the delegate as null. This operation is listed under the "Report"
        // tag in the generated docs, unlike the others in this interface.
        return getDelegate().getObjectDossier(objectID, lang, frontendDataVersion, database, sessionId, GetObjectDossierRequest);
    }


    /**
     * Returns available expansion options for the given object.
     * 
     * @param objectID   (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database  (optional)
     * @param sessionId Id identifying one session. Used in all non session paths (optional)
     * @param GetInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getObjectExpansionOptions",
        summary = "Get the expansion options of a single object.",
        tags = {  "Exploration"},
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = expansionOptionsPath,
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public default ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(
        @Parameter(name = "objectID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("objectID") String objectID, 
        @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang, 
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion, 
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database, 
        @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId, 
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest GetInfoRequest
    ) {
        // Follows the same pattern as expandObject: nothing is checked here, and a missing body is
        // passed on as null. The response reuses the category expansion options schema.
        return getDelegate().getObjectExpansionOptions(objectID, lang, frontendDataVersion, database, sessionId, GetInfoRequest);
    }

}
