/*
 * Defines the delegate contract behind InitApi. The default init ignores its arguments and returns
 * 501. When getRequest yields a request whose Accept header admits JSON, it first writes a fixed
 * JSON body with a backendDataVersion field.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.InitAnswerDTO;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * The spring delegate interface of the InitApi.
 */
public interface InitApiDelegate {

    /**
     * Empty unless overridden, so the default init writes nothing and sends only the status.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    default ResponseEntity<InitAnswerDTO> init(String lang, String database, String sessionId) {
        getRequest().ifPresent(req -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(req.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"backendDataVersion\" : \"backendDataVersion\" }";
                    ResponseWriter.writeResponse(req, "application/json", exampleString);
                    break;
                }
            }
        });
        return new ResponseEntity<InitAnswerDTO>(HttpStatus.NOT_IMPLEMENTED);
    }
}
