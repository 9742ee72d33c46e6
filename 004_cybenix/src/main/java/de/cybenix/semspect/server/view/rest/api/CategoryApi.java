/*
 * Declares five POST routes under /category. One lists the categories; the other four return the
 * category itself, its expansion options, its histograms and its object count for one categoryID.
 * Each default handler binds the optional lang, database and sessionId query values and an
 * optional JSON GetInfoRequest body. Where the route declares them, it also binds categoryID,
 * maxObjects and frontendDataVersion. It passes all of these unchanged to the CategoryApiDelegate
 * from getDelegate() and returns that delegate's ResponseEntity as is. An implementing class
 * decides the behaviour by overriding getDelegate. The Swagger annotations only feed the OpenAPI
 * description and do not affect routing or binding.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;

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

/**
 * Contains methods to load the categories and to start the exploration with a category.
 *
 */
@Validated
@Tag(name = "Initialization", description = "the Initialization API")
public interface CategoryApi {

    /**
     * Interface fields are implicitly public static final. The getCategories mapping below repeats
     * the literal "/category" instead of referring to this constant, so changing the value here
     * alone does not move the route, and both must be edited together.
     */
    String CATEGORY_PATH = "/category";

    String CATEGORY_ID_PATH = "/category/{categoryID}";

    /**
     * Route of getCategoryExpansionOptions. This segment is all lowercase while the object-count
     * route uses camel-case objectCount. Spring matches paths case-sensitively by default, so
     * clients must use exactly these spellings.
     */
    String CATEGORY_EXPANSION_OPTIONS_PATH = "/category/{categoryID}/expansionoptions";

    /**
     * Route of getCategoryHistograms; it binds the same categoryID variable as the other two
     * sub-resources.
     */
    String CATEGORY_HISTOGRAMS_PATH = "/category/{categoryID}/histograms";

    /**
     * Route of getCategoryObjectCount. The camel-case objectCount has to be kept identical in this
     * constant and in the mapping literal.
     */
    String CATEGORY_OBJECT_COUNT_PATH = "/category/{categoryID}/objectCount";

    /**
     * This default is used only when an implementing class does not override it. It builds a new
     * CategoryApiFallback on every call, so no state survives between requests, and each handler
     * below calls it exactly once per request. The fallback declares no methods of its own, so
     * every result then comes from the default methods of CategoryApiDelegate.
     */
    default CategoryApiDelegate getDelegate() {
        // Passes this API instance, so the fallback is tied to the interface object that created
        // it.
        return new CategoryApiFallback(this);
    }

    /**
     * POST /category : Returns the categories to display and select on the left-hand-side.
     *
     * @param lang                (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getInfoRequest     (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getCategories",
            summary = "Returns the categories to display and select on the left-hand-side.",
            tags = { "Initialization" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategories200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/category",
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    default ResponseEntity<GetCategories200Response> getCategories(
            @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
            @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
            @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest getInfoRequest
    ) {
        // Arguments keep the order of the delegate's signature. Absent optional query parameters
        // arrive as null. Because the body is not required, a request without one gives a null
        // getInfoRequest. Nothing here substitutes defaults, so the delegate must accept nulls for
        // all five arguments. Status, headers and body of the result all come from the delegate.
        return getDelegate().getCategories(lang, frontendDataVersion, database, sessionId, getInfoRequest);
    }

    /**
     * POST /category/{categoryID} : Starts the exploration with the specified category.
     *
     * @param categoryID          (required)
     * @param maxObjects          (required)
     * @param lang                (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getInfoRequest     (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getCategory",
            summary = "Starts the exploration with the specified category.",
            tags = { "Exploration" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/category/{categoryID}",
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    default ResponseEntity<GetCategory200Response> getCategory(
            @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID,
            @NotNull @Parameter(name = "maxObjects", description = "", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
            @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
            @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
            @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest getInfoRequest
    ) {
        // maxObjects is the only required query value in this interface. Spring rejects an HTTP
        // request that lacks it, or whose value does not convert to an Integer, before this line
        // runs, so the delegate receives a non-null value. No range is checked here, so 0 or a
        // negative number is passed on as given. categoryID comes from the matched path.
        return getDelegate().getCategory(categoryID, maxObjects, lang, frontendDataVersion, database, sessionId, getInfoRequest);
    }

    /**
     * POST /category/{categoryID}/expansionoptions : Get the expansion options of a given category.
     *
     * @param categoryID          (required)
     * @param lang                (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getInfoRequest     (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getCategoryExpansionOptions",
            summary = "Get the expansion options of a given category.",
            tags = { "Exploration" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/category/{categoryID}/expansionoptions",
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(
            @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID,
            @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
            @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest getInfoRequest
    ) {
        // Unlike getCategories and getCategory, this handler and the two after it take no
        // frontendDataVersion parameter, so binding ignores it if a client sends it. The delegate
        // receives categoryID, lang, database, sessionId and the body, in that order.
        return getDelegate().getCategoryExpansionOptions(categoryID, lang, database, sessionId, getInfoRequest);
    }

    /**
     * POST /category/{categoryID}/histograms : Starts the exploration with the specified category.
     *
     * @param categoryID          (required)
     * @param lang                (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getInfoRequest     (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getCategoryHistograms",
            summary = "Starts the exploration with the specified category.",
            tags = { "Exploration" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryHistograms200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/category/{categoryID}/histograms",
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(
            @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID,
            @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
            @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest getInfoRequest
    ) {
        // Follows the same binding and null rules as the expansion-options handler; only the
        // delegate method and the response type, GetCategoryHistograms200Response, differ.
        return getDelegate().getCategoryHistograms(categoryID, lang, database, sessionId, getInfoRequest);
    }

    /**
     * POST /category/{categoryID}/objectCount : Get the object count of the provided category.
     *
     * @param categoryID          (required)
     * @param lang                (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getInfoRequest     (optional)
     * @return OK (status code 200)
     */
    @Operation(
            operationId = "getCategoryObjectCount",
            summary = "Get the object count of the provided category.",
            tags = { "Exploration" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryObjectCount200Response.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = "/category/{categoryID}/objectCount",
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    default ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(
            @Parameter(name = "categoryID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("categoryID") String categoryID,
            @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
            @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
            @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
            @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) @Nullable GetInfoRequest getInfoRequest
    ) {
        // Forwards the same five arguments to the object-count delegate method. As in every
        // handler here, the delegate's ResponseEntity is returned unchanged, so any error status
        // is whatever the delegate sets.
        return getDelegate().getCategoryObjectCount(categoryID, lang, database, sessionId, getInfoRequest);
    }

}
