package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO2;
import de.cybenix.semspect.server.view.rest.model.DeletePathResponse;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link PathApiController}}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface PathApiDelegate {

    /**
     * This defaults to empty, so the Accept handling below is skipped and each method returns a
     * bare 501. Return the current request to make the canned JSON bodies appear.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * DELETE /path/{id} : Delete a user defined category.
     *
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 200)
     *         or Only for force&#x3D;false: If the user category is used in the path of another category or in one of the explorations saved by the user, the delete operation will fail. In that case the list of categories and/or explorations preventing the deletion will be returned.  (status code 423)
     * @see PathApi#deletePath
     */
    default ResponseEntity<DeletePathResponse> deletePath(String id,
        String lang,
        Boolean force,
        String frontendDataVersion
    ) {
        getRequest().ifPresent(request -> {
            // A missing Accept header yields an empty list and nothing is written. A malformed
            // header makes parseMediaTypes throw before any status is chosen.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"backendDataVersion\" : \"backendDataVersion\" } }");
                    break;
                }
            }
        });
        // This is reached whether or not a body was written, so the status here is always 501.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * GET /path : Get all existing user defined categories.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return OK (status code 200)
     * @see PathApi#getPaths
     */
    default ResponseEntity<GetPaths200Response> getPaths(String lang,
        String frontendDataVersion
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Accept rules are the same as in deletePath; only the canned body differs.
                    ResponseWriter.write(request, "application/json", "{ \"data\" : [ null, null ] }");
                    break;
                }
            }
        });
        // The status is always 501 here, even when the example list was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /path : Create a new user defined category.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param customCategoryDefinitionDTO  (optional)
     * @return Done (status code 201)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     * @see PathApi#savePath
     */
    default ResponseEntity<SavePath201Response> savePath(String lang,
        String frontendDataVersion,
        CustomCategoryDefinitionDTO2 customCategoryDefinitionDTO
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The canned body is an empty object, so a JSON-accepting client receives "{
                    // }" alongside the 501.
                    ResponseWriter.write(request, "application/json", "{ }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /path/{id} : Create or update a user defined category.
     *
     * @param id ID of a given user defined category. (required)
     * @param lang  (optional)
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param updatePathRequest  (optional)
     * @return Done (status code 200)
     *         or Conflict error response in case a custom category could not updated or created. (status code 409)
     *         or If a category on which the newly created category was already deleted a 410 is returned. The data part contains the id of the deleted category.  (status code 410)
     *         or Trying to update with cyclic custom category definition or updating with path with dependency (without force flag) causes a HTTP status 423 (LOCKED. In addition the data part contains the paths/trees on which depend upon the category that was tried to be updated.  (status code 423)
     * @see PathApi#updatePath
     */
    default ResponseEntity<SavePath201Response> updatePath(String id,
        String lang,
        Boolean force,
        String frontendDataVersion,
        UpdatePathRequest updatePathRequest
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // updatePath shares savePath's canned body and 501 status.
                    ResponseWriter.write(request, "application/json", "{ }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
