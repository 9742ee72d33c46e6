package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.DeleteUserData200Response;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link UserDataController}}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface UserDataApiDelegate {

    /**
     * Empty by default, so the sample-body writing in the operations below is skipped unless an
     * implementation supplies the request.
     */
    default Optional<NativeWebRequest> getNativeWebRequest() {
        return Optional.empty();
    }

    /**
     * DELETE /userdata : Deletes all user data (custom categories, saved explorations).
     *
     * @param force              If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @return Done (status code 200)
     * @see UserDataApi#deleteUserData
     */
    default ResponseEntity<DeleteUserData200Response> deleteUserData(Boolean force,
                                                                String frontendDataVersion,
                                                                String database,
                                                                String sessionId
    ) {
        // This only writes a sample body; the status below is 501 either way. A missing Accept
        // header parses to an empty list, so nothing is written.
        getNativeWebRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(request, "application/json", "{ \"data\" : { \"reload\" : { \"target\" : \"target\", \"backendDataVersion\" : \"backendDataVersion\" } } }");
                    break;
                }
            }
        });
        // Returned even after a sample body has been written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
