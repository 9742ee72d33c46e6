/*
 * Declares the Spring MVC endpoints for listing, creating, reading, updating and deleting
 * databases under a configurable base path, and describes each one for the OpenAPI documentation
 * through Swagger annotations. Every handler is a default method that returns HTTP 501 Not
 * Implemented, so an implementing controller must override a method to give it real behaviour.
 * Before returning, each handler asks getRequest for the current request. When one is present, the
 * handler walks the Accept header and, on the first JSON-compatible entry, hands a fixed JSON body
 * to ResponseWriter. getRequest returns an empty Optional here, so that write happens only in
 * implementations that override getRequest.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.DatabaseCreateDTO;
import de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO;
import de.cybenix.semspect.server.view.rest.model.DatabasePutDTO;
import de.cybenix.semspect.server.view.rest.model.DatabasesAnswerDTO;
import de.cybenix.semspect.server.view.rest.model.OperationDTO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * The class-level mapping resolves the property openapi.semSpect.base-path and falls back to /api
 * when it is unset. By default, createDatabase is therefore reached at POST /api/databases/{id}
 * and getDatabases at GET /api/databases.
 */
@Validated
@Tag(name = "Database", description = "the Database API")
@RequestMapping("${openapi.semSpect.base-path:/api}")
public interface DatabaseApi2 {

    /**
     * Supplies the request whose Accept header the handlers inspect. The empty default skips the
     * fixed-JSON branch in every handler, so only the 501 status is sent. An implementation can
     * override it to expose the current NativeWebRequest.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * Creates a new database.
     *
     * @return not implemented (status code 501) unless overridden
     */
    @Operation(
        operationId = "createDatabase",
        summary = "Creates a new database.",
        tags = { "Database" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Created", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = DatabaseMetaInfoDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/databases/{id}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<DatabaseMetaInfoDTO> createDatabase(@Parameter(name = "id", description = "ID of the database.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id,
        @Parameter(name = "DatabaseCreateDTO", description = "") @Valid @RequestBody(required = false) @Nullable DatabaseCreateDTO databaseCreateDTO
    ) {
        getRequest().ifPresent(request -> {
            // A missing or empty Accept header parses to an empty list, so the loop body never
            // runs and nothing is written. A header that cannot be parsed makes parseMediaTypes
            // throw instead.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"id\" : \"id\", \"databaseCaption\" : \"databaseCaption\", \"dataVersion\" : \"dataVersion\", \"contentLanguages\" : [ \"contentLanguages\", \"contentLanguages\" ], \"contentLanguageDefault\" : \"contentLanguageDefault\", \"metadata\" : { \"key\" : \"\" }, \"index\" : { \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"contentDescription\" : \"contentDescription\" }, \"operations\" : [ { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" }, { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // The break leaves the for loop, so at most one body is written per request,
                    // even when several listed media types are compatible.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"databaseId\" : \"databaseId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"databaseId\" : \"databaseId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The 501 status is returned whether or not a body was written above. Neither the id path
        // variable nor databaseCreateDTO is read. databaseCreateDTO may be null because the body
        // is declared optional.
        return new ResponseEntity<DatabaseMetaInfoDTO>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Delete database.
     *
     * @return not implemented (status code 501) unless overridden
     */
    @Operation(
        operationId = "deleteDatabase",
        summary = "Delete database.",
        tags = { "Database" },
        responses = {
            @ApiResponse(responseCode = "204", description = "Deleted")
        }
    )
    @RequestMapping(
        method = RequestMethod.DELETE,
        value = "/databases/{id}",
        produces = { "application/json" }
    )
    default ResponseEntity<Void> deleteDatabase(@Parameter(name = "id", description = "ID of the database.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // The declared response is 204 with no content. Even so, when a request is available and
        // accepts JSON, a body with error and databaseId fields is written.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"databaseId\" : \"databaseId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"operationId\" : \"operationId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The Void type means an overriding implementation answers with only a status and headers.
        // The default sends 501.
        return new ResponseEntity<Void>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Returns metadata of existing database.
     *
     * @return not implemented (status code 501) unless overridden
     */
    @Operation(
        operationId = "getDatabase",
        summary = "Returns metadata of existing database.",
        tags = { "Database" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = DatabaseMetaInfoDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/databases/{id}",
        produces = { "application/json" }
    )
    default ResponseEntity<DatabaseMetaInfoDTO> getDatabase(@Parameter(name = "id", description = "ID of the database.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // The Accept walk matches createDatabase. On a JSON-compatible entry, the written body has
        // the DatabaseMetaInfoDTO shape declared for 200: id, caption, languages, index and an
        // operations list.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"id\" : \"id\", \"databaseCaption\" : \"databaseCaption\", \"dataVersion\" : \"dataVersion\", \"contentLanguages\" : [ \"contentLanguages\", \"contentLanguages\" ], \"contentLanguageDefault\" : \"contentLanguageDefault\", \"metadata\" : { \"key\" : \"\" }, \"index\" : { \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"contentDescription\" : \"contentDescription\" }, \"operations\" : [ { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" }, { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"databaseId\" : \"databaseId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // 501 is returned for any id, including ids no database uses.
        return new ResponseEntity<DatabaseMetaInfoDTO>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Gets known databases.
     *
     * @return not implemented (status code 501) unless overridden
     */
    @Operation(
        operationId = "getDatabases",
        summary = "Gets known databases.",
        tags = { "Database" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = DatabasesAnswerDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/databases",
        produces = { "application/json" }
    )
    default ResponseEntity<DatabasesAnswerDTO> getDatabases(
    ) {
        // This handler has a single branch. The written body wraps two database entries in a
        // databases array, matching the DatabasesAnswerDTO declared for status 200.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"databases\" : [ { \"id\" : \"id\", \"databaseCaption\" : \"databaseCaption\", \"dataVersion\" : \"dataVersion\", \"contentLanguages\" : [ \"contentLanguages\", \"contentLanguages\" ], \"contentLanguageDefault\" : \"contentLanguageDefault\", \"metadata\" : { \"key\" : \"\" }, \"index\" : { \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"contentDescription\" : \"contentDescription\" }, \"operations\" : [ { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" }, { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" } ] }, { \"id\" : \"id\", \"databaseCaption\" : \"databaseCaption\", \"dataVersion\" : \"dataVersion\", \"contentLanguages\" : [ \"contentLanguages\", \"contentLanguages\" ], \"contentLanguageDefault\" : \"contentLanguageDefault\", \"metadata\" : { \"key\" : \"\" }, \"index\" : { \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"contentDescription\" : \"contentDescription\" }, \"operations\" : [ { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" }, { \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" } ] } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The result does not depend on the Accept header; only the optional written body does.
        return new ResponseEntity<DatabasesAnswerDTO>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Updates an existing database.
     *
     * @return not implemented (status code 501) unless overridden
     */
    @Operation(
        operationId = "updateDatabase",
        summary = "Updates an existing database.",
        tags = { "Database" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Operation started", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = OperationDTO.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.PUT,
        value = "/databases/{id}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<OperationDTO> updateDatabase(@Parameter(name = "id", description = "ID of the database.", required = true, in = ParameterIn.PATH) @PathVariable("id") String id,
        @Parameter(name = "DatabasePutDTO", description = "", required = true) @Valid @RequestBody DatabasePutDTO databasePutDTO
    ) {
        // The body parameter is required, so Spring rejects a PUT without a body before this
        // method runs, and @Valid checks a present DatabasePutDTO first. On a JSON-compatible
        // Accept entry, the written body carries the OperationDTO fields declared for the 200
        // Operation started response.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"operationId\" : \"operationId\", \"type\" : \"type\", \"status\" : \"status\", \"timestamp\" : \"timestamp\", \"description\" : \"description\", \"error\" : \"error\", \"log\" : \"log\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"databaseId\" : \"databaseId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"error\" : \"error\", \"operationId\" : \"operationId\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The id and databasePutDTO arguments are not used, and the status is 501 for every input.
        return new ResponseEntity<OperationDTO>(HttpStatus.NOT_IMPLEMENTED);
    }

}
