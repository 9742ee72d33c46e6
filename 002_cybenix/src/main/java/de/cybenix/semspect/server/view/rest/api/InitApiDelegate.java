package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.InitResponse;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link InitController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */

public interface InitApiDelegate {

    /**
     * This is empty by default, so init never writes its sample unless an override supplies the
     * request.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * GET /init : Starts the backend if not yet running and returns the current data state.
     *
     * @param lang  (optional)
     * @return OK (status code 200)
     * @see InitApi#init
     */
    default ResponseEntity<InitResponse> init(String lang) {
        // A JSON-compatible Accept entry, wildcards included, writes a single backendDataVersion
        // field. A missing header writes nothing.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"backendDataVersion\" : \"backendDataVersion\" }");
                    break;
                }
            }
        });
        // This default always returns 501 and ignores lang.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
