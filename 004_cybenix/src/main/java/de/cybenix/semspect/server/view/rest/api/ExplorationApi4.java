package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Errors;
import de.cybenix.semspect.server.view.rest.model.ResolveIdentifier200Response;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Contains methods to resolve and render identifiers.
 *
 */
@Validated
@Tag(name = "Exploration", description = "the Exploration API")
public interface ExplorationApi4 {

    /**
     * Named copy of the rendering route. The mapping below uses its own literal, so the two must
     * be kept equal. Under the controller's default base path the full route is
     * "/api/identifiers/rendered".
     */
    String RENDERED_IDENTIFIER_PATH = "/identifiers/rendered";

    /**
     * Named copy of the resolving route, also repeated as a literal in its mapping. Its default
     * full route is "/api/identifiers/raw".
     */
    String RAW_IDENTIFIER_PATH = "/identifiers/raw";

    /**
     * Default delegate. ExplorationController4 overrides this with the one fixed at construction.
     */
    default ExplorationApiDelegate2 getDelegate() {
        // A fresh fallback on each call. It adds no methods, so both identifier operations answer
        // 501.
        return new ExplorationApiFallback(this);
    }

    /**
     * GET /identifiers/rendered:
     * Renders the resolved identifier as raw binary data or redirects to it.
     *
     * Designed for direct injection into HTML tags (e.g., {@code <img src="...">}).
     * Decodes base64 {@code data:} payloads into raw bytes.
     * If the identifier is a standard HTTP URL, it issues a 302 redirect.
     *
     * @param proxyId This can be either a shortened proxy version of an identifier
     *                (e.g., generated for massive payloads) or the full, original string.
     *                (required)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct
     *                if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session
     *                paths (optional)
     * @return Successfully decoded and returned the raw binary data, or served the
     *         fallback SVG for an unreachable external URL. (status code 200)
     *         or Redirects to the external URL if the resolved string is a reachable,
     *         standard HTTP link. (status code 302)
     */
    @Operation(operationId = "renderIdentifier", summary = "Renders the resolved identifier as raw binary data or redirects to it.", description = "Designed for direct injection into HTML tags (e.g., `<img src=\"...\">`).  Decodes base64 `data:` payloads into raw bytes. If the identifier is a standard HTTP URL, it issues a 302 redirect. ", tags = {
            "Exploration" }, responses = {
                    @ApiResponse(responseCode = "200", description = "Successfully decoded and returned the raw binary data, or served the fallback SVG for an unreachable external URL.", content = {
                            @Content(mediaType = "*/*", schema = @Schema(implementation = Resource.class))
                    }),
                    @ApiResponse(responseCode = "302", description = "Redirects to the external URL if the resolved string is a reachable, standard HTTP link.")
            })
    @RequestMapping(method = RequestMethod.GET, value = "/identifiers/rendered", produces = { "*/*" })
    default ResponseEntity<Resource> renderIdentifier(
            @NotNull @Parameter(name = "proxyId", description = "This can be either a shortened proxy version of an identifier  (e.g., generated for massive payloads) or the full, original string. ", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "proxyId", required = true) String proxyId,
            @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId) {
        return getDelegate().renderIdentifier(proxyId, frontendDataVersion, database, sessionId);
    }

    /**
     * GET /identifiers/raw : Resolves a given identifier to its full, unshortened version.
     *
     * Looks up a shortened identifier in the store and returns the full original string.
     * If the provided ID is already a full version or does not exist in the store, it returns it unchanged.
     *
     * @param proxyId             This can be either a shortened proxy version of an identifier
     *                            (e.g., generated for massive payloads) or the full, original string. (required)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct
     *                            if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @return Successfully resolved the identifier. (status code 200)
     *         or Bad Request - The id parameter is missing or malformed. (status code 400)
     */
    @Operation(operationId = "resolveIdentifier", summary = "Resolves a given identifier to its full, unshortened version.", description = "Looks up a shortened identifier in the store and returns the full original string.  If the provided ID is already a full version or does not exist in the store, it returns it unchanged. ", tags = {
            "Exploration" }, responses = {
                    @ApiResponse(responseCode = "200", description = "Successfully resolved the identifier.", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = ResolveIdentifier200Response.class))
                    }),
                    @ApiResponse(responseCode = "400", description = "Bad Request - The id parameter is missing or malformed.", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = Errors.class))
                    })
            })
    @RequestMapping(method = RequestMethod.GET, value = "/identifiers/raw", produces = { "application/json" })
    default ResponseEntity<ResolveIdentifier200Response> resolveIdentifier(
            @NotNull @Parameter(name = "proxyId", description = "This can be either a shortened proxy version of an identifier  (e.g., generated for massive payloads) or the full, original string. ", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "proxyId", required = true) String proxyId,
            @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId) {
        // Unlike rendering, this produces only JSON. Spring refuses a request whose Accept header
        // excludes application/json with 406 before the delegate runs. By the documented contract,
        // an unknown or already-full proxyId comes back unchanged rather than as an error, and 400
        // is reserved for a missing or malformed parameter. As with rendering, absent optional
        // parameters arrive as null.
        return getDelegate().resolveIdentifier(proxyId, frontendDataVersion, database, sessionId);
    }

}
