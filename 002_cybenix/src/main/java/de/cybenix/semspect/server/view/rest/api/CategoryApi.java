/*
 * Declares five POST endpoints under /category that return JSON: the category list for the
 * left-hand side, and for one category its start view, expansion options, histograms and object
 * count. Each default handler binds the path, query and optional body values, passes them
 * unchanged to the CategoryApiDelegate returned by getDelegate, and returns that delegate's
 * ResponseEntity as is. All behaviour therefore lives in the delegate. An implementer such as
 * CategoryController supplies one by overriding getDelegate; without that override, calls reach a
 * default delegate that overrides nothing.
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
@Tag(name = "category", description = "the category API")
public interface CategoryApi {
    
    /**
     * Builds a new CategoryApiDefaultDelegate on every call, so nothing is cached. That delegate
     * overrides no endpoint, so an implementer keeping this default answers 501 on all five
     * routes. CategoryController overrides this method to return one delegate fixed at
     * construction.
     */
    default CategoryApiDelegate getDelegate() {
        return new CategoryApiDefaultDelegate(this);
    }

    /**
     * POST /category : Returns the categories to display and select on the left-hand-side.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getCategories",
        summary = "Returns the categories to display and select on the left-hand-side.",
        tags = { "Initialization" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategories200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/category",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<GetCategories200Response> getCategories(@Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // All three inputs are optional and arrive as null when absent, in declaration order. For
        // example, POST /category?lang=en with no body, relative to the controller's base path,
        // reaches the delegate as getCategories("en", null, null), so a delegate must cope with
        // each null.
        return getDelegate().getCategories(lang, frontendDataVersion, getInfoRequest);
    }


    /**
     * POST /category/{categoryID} : Starts the exploration with the specified category.
     *
     * @param categoryID  (required)
     * @param maxObjects  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getCategory",
        summary = "Starts the exploration with the specified category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategory200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/category/{categoryID}",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<GetCategory200Response> getCategory(@Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @NotNull @Parameter(name = "maxObjects", description = "", required = true) @Valid @RequestParam(value = "maxObjects", required = true) Integer maxObjects,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.") @Valid @RequestParam(value = "frontendDataVersion", required = false) String frontendDataVersion,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // categoryID comes from the path, and maxObjects is the only required query parameter. For
        // example, POST /category/c1?maxObjects=50&lang=de with no body forwards as
        // getCategory("c1", 50, "de", null, null). A maxObjects that is not an integer fails
        // conversion to Integer before this line runs.
        return getDelegate().getCategory(categoryID, maxObjects, lang, frontendDataVersion, getInfoRequest);
    }


    /**
     * POST /category/{categoryID}/expansionoptions : Get the expansion options of a given category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getCategoryExpansionOptions",
        summary = "Get the expansion options of a given category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryExpansionOptions200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/category/{categoryID}/expansionoptions",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(@Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // Unlike getCategories and getCategory, this endpoint takes no frontendDataVersion. The
        // delegate receives categoryID, lang and the optional body, in that order.
        return getDelegate().getCategoryExpansionOptions(categoryID, lang, getInfoRequest);
    }


    /**
     * POST /category/{categoryID}/histograms : Starts the exploration with the specified category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getCategoryHistograms",
        summary = "Starts the exploration with the specified category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryHistograms200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/category/{categoryID}/histograms",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(@Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // Takes the same inputs as the expansion-options endpoint but on the /histograms path.
        // categoryID is bound from the matched path, while lang and the body may each be null.
        return getDelegate().getCategoryHistograms(categoryID, lang, getInfoRequest);
    }


    /**
     * POST /category/{categoryID}/objectCount : Get the object count of the provided category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     */
    @Operation(
        operationId = "getCategoryObjectCount",
        summary = "Get the object count of the provided category.",
        tags = { "Exploration" },
        responses = {
            @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = "application/json", schema = @Schema(implementation = GetCategoryObjectCount200Response.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/category/{categoryID}/objectCount",
        produces = { "application/json" },
        consumes = { "application/json" }
    )

    default ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(@Parameter(name = "categoryID", description = "", required = true) @PathVariable("categoryID") String categoryID,
        @Parameter(name = "lang", description = "") @Valid @RequestParam(value = "lang", required = false) String lang,
        @Parameter(name = "GetInfoRequest", description = "") @Valid @RequestBody(required = false) GetInfoRequest getInfoRequest
) {
        // Forwards the same three inputs as the two endpoints above. The count is whatever the
        // delegate computes; the default delegate answers 501 unless getCategoryObjectCount is
        // overridden.
        return getDelegate().getCategoryObjectCount(categoryID, lang, getInfoRequest);
    }

}
