package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link CategoryController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */

public interface CategoryApiDelegate {

    /**
     * This is empty by default, so none of the sample bodies below is ever written. An
     * implementation must return the current request for them to appear.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /category : Returns the categories to display and select on the left-hand-side.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see CategoryApi#getCategories
     */
    default ResponseEntity<GetCategories200Response> getCategories(String lang,
        String frontendDataVersion,
        GetInfoRequest getInfoRequest) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : [ { \"objectCount\" : 0, \"defaultLabelProperty\" : \"defaultLabelProperty\", \"defaultDescriptionProperty\" : \"defaultDescriptionProperty\", \"custom\" : true, \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\", \"categories\" : [ null, null ], \"explorable\" : true, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"allowCreateObject\" : true, \"properties\" : [ null, null ] }, { \"objectCount\" : 0, \"defaultLabelProperty\" : \"defaultLabelProperty\", \"defaultDescriptionProperty\" : \"defaultDescriptionProperty\", \"custom\" : true, \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\", \"categories\" : [ null, null ], \"explorable\" : true, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"allowCreateObject\" : true, \"properties\" : [ null, null ] } ] }");
                    // Stops at the first compatible entry, so the body is written at most once
                    // even when several Accept types match.
                    break;
                }
            }
        });
        // The returned status is always 501 from this default, whether or not a sample body was
        // written first.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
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
     * @see CategoryApi#getCategory
     */
    default ResponseEntity<GetCategory200Response> getCategory(String categoryID,
        Integer maxObjects,
        String lang,
        String frontendDataVersion,
        GetInfoRequest getInfoRequest) {
        // Same Accept check as getCategories. Here a match writes an empty JSON object, with no
        // data member at all.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ }");
                    // Leaves the loop once written, so repeated JSON-compatible Accept entries
                    // cannot append a second object.
                    break;
                }
            }
        });
        // maxObjects and the other arguments are ignored by this default. Only an override uses
        // them.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /category/{categoryID}/expansionoptions : Get the expansion options of a given category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see CategoryApi#getCategoryExpansionOptions
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(String categoryID,
        String lang,
        GetInfoRequest getInfoRequest) {
        // The sample's categories and relations arrays hold nulls only, so they show shape, not
        // element content.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"categories\" : [ null, null ], \"relations\" : [ null, null ] } }");
                    break;
                }
            }
        });
        // Answers 501 regardless of categoryID, so unknown and known IDs are indistinguishable
        // here.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /category/{categoryID}/histograms : Starts the exploration with the specified category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see CategoryApi#getCategoryHistograms
     */
    default ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(String categoryID,
        String lang,
        GetInfoRequest getInfoRequest) {
        // The histogram sample repeats one item shape twice inside two identical groups. It is a
        // structural example only.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : [ { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] }, { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] } ] }");
                    break;
                }
            }
        });
        // 501 again, and no histogram is computed from categoryID or lang.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /category/{categoryID}/objectCount : Get the object count of the provided category.
     *
     * @param categoryID  (required)
     * @param lang  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see CategoryApi#getCategoryObjectCount
     */
    default ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(String categoryID,
        String lang,
        GetInfoRequest getInfoRequest) {
        // A match writes a data wrapper holding a single objectCount field.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"objectCount\" : 0 } }");
                    break;
                }
            }
        });
        // The status does not depend on whether the sample was written, and the arguments are
        // unused.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
