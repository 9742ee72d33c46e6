package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Reload200Response;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface ReloadApiDelegate {

    /**
     * Empty by default, which skips the example bodies. Override it to return the current request
     * if they should be written.
     */
    default Optional<NativeWebRequest> getNativeRequest() {
        return Optional.empty();
    }

    /**
     * POST /reload : Reload underlying data
     *
     * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 200)
     * @see ReloadApi#reload
     */
    default ResponseEntity<Reload200Response> reload(
        Boolean force,
        String frontendDataVersion
    ) {
        // Writes an example reload payload only when a request is present and Accept allows JSON.
        // The status is still 501.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"reload\" : { \"backendDataVersion\" : \"backendDataVersion\", \"target\" : \"target\" } } }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /reload/config : Reload configuration
     *
     * @return Configuration was reloaded successfully (status code 204)
     * @see ReloadApi#reloadConfig
     */
    default ResponseEntity<Void> reloadConfig(
    ) {
        // Has no example body and always answers 501.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
