package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.SessionDTO;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Request mappings of the Session API.
 * Each call is handed to the {@link SessionApi2} returned by {@link #getSessionDelegate()}.
 */
@Validated
@Tag(name = "Session", description = "the Session API")
public interface SessionApi {

    /**
     * Target of DELETE. The variable is sessionIdPath, which is separate from the sessionId query
     * parameter the other APIs take.
     */
    String sessionByIdPath = "/session/{sessionIdPath}";

    /**
     * Collection path. POST here opens a session and takes no id.
     */
    String sessionPath = "/session";

    /**
     * Same template as sessionByIdPath. The two mappings differ only by method: DELETE closes and
     * POST refreshes. Changing either method can make them clash.
     */
    String sessionByIdPathCopy = "/session/{sessionIdPath}";

    /**
     * By default this builds a new wrapper per call with no overrides, so each operation reaches
     * SessionApi2's default methods. SessionController overrides this.
     */
    default SessionApi2 getSessionDelegate() {
        return new SessionApiDelegateWrapper(this);
    }

    /**
     * DELETE /session/{sessionIdPath} : Close the session
     *
     * @param sessionIdPath Id identifying one session. Used for floating license restrictions. Used session routes. (required)
     * @param database      (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "closeSession",
        summary = "Close the session",
        tags = { "Session" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = Object.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = sessionByIdPath,
        produces = { "application/json" }
    )
    default ResponseEntity<Object> closeSession(
        @Parameter(name = "sessionIdPath", description = "Id identifying one session. Used for floating license restrictions. Used session routes.", required = true, in = ParameterIn.PATH) @PathVariable("sessionIdPath") String sessionIdPath,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database
    ) {
        // database is null when absent. sessionIdPath is always present, since the path cannot
        // match without it.
        return getSessionDelegate().closeSession(sessionIdPath, database);
    }


    /**
     * POST /session : Open a new session
     *
     * @param database (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "openSession",
        summary = "Open a new session",
        tags = { "Session" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SessionDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = sessionPath,
        produces = { "application/json" }
    )
    default ResponseEntity<SessionDTO> openSession(
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database
    ) {
        // Only database is passed, because opening a session needs no id.
        return getSessionDelegate().openSession(database);
    }


    /**
     * POST /session/{sessionIdPath} : Refresh the session
     *
     * @param sessionIdPath Id identifying one session. Used for floating license restrictions. Used session routes. (required)
     * @param database      (optional)
     * @return Done (status code 200)
     */
    @Operation(
        operationId = "refreshSession",
        summary = "Refresh the session",
        tags = { "Session" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Done", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SessionDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = sessionByIdPathCopy,
        produces = { "application/json" }
    )
    default ResponseEntity<SessionDTO> refreshSession(
        @Parameter(name = "sessionIdPath", description = "Id identifying one session. Used for floating license restrictions. Used session routes.", required = true, in = ParameterIn.PATH) @PathVariable("sessionIdPath") String sessionIdPath,
        @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database
    ) {
        // Same arguments as closeSession, reached by POST on the same path.
        return getSessionDelegate().refreshSession(sessionIdPath, database);
    }

}
