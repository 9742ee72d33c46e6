package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.ReloadAnswerDTO;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link InitializationController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface InitializationApiDelegate {

    /**
     * Empty unless overridden, which skips the example in reload.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /reload : Reload underlying data
     *
     * @param force               If the force is not used and the user tries to update a category on which other categories depend the error \u2018path_locked\u2019 is returned. If the force flag is used and the user tried to define a cyclic custom  category definition \u2018cyclic_custom_category_definition\u2019 is returned as error.  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @return Done (status code 200)
     * @see InitializationApi#reload
     */
    default ResponseEntity<ReloadAnswerDTO> reload(Boolean force,
        String frontendDataVersion,
        String database,
        String sessionId) {
        // Writes the example for the first Accept type compatible with JSON, then stops. Without
        // an Accept header nothing is written.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"reload\" : { \"target\" : \"target\", \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // 501 is returned even after the example body has been written.
        return new ResponseEntity<ReloadAnswerDTO>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /reload/config : Reload configuration
     *
     * @param database (optional)
     * @return Configuration was reloaded successfully (status code 204)
     * @see InitializationApi#reloadConfig
     */
    default ResponseEntity<Void> reloadConfig(String database) {
        // The documented success is 204, but this default answers 501 with no body.
        return new ResponseEntity<Void>(HttpStatus.NOT_IMPLEMENTED);
    }

}
