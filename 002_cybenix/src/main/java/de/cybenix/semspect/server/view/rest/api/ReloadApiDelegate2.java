package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Reload200Response;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link ReloadController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */

public interface ReloadApiDelegate2 {

    /**
     * This is empty by default, so reload never writes the sample body unless an implementation
     * supplies the current request.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * Reload data.
     *
     * @return Not implemented (status code 501) unless overridden
     */
    default ResponseEntity<Reload200Response> reload(Boolean incremental,
        String dataDir) {
        // The sample is written only for an Accept entry compatible with application/json,
        // wildcards included. The break prevents a second write.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"reload\" : { \"backendDataVersion\" : \"backendDataVersion\", \"target\" : \"target\" } } }");
                    break;
                }
            }
        });
        // The status is 501 whether or not the sample body was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
