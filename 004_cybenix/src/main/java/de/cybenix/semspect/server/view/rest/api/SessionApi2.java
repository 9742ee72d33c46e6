package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.SessionDTO;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Default stubs for the session endpoints. Each one answers 501 Not Implemented unless an
 * implementer overrides it.
 */
public interface SessionApi2 {

  /**
   * Returns the current request, if one is available.
   */
  default Optional<NativeWebRequest> currentRequest() {
    // With no request available, the stubs below write no example body and return only the 501
    // status.
    return Optional.empty();
  }

  /**
   * not implemented
   */
  default ResponseEntity<Object> closeSession(String sessionId, String database) {
    // The sessionId and database arguments are not read. The answer is always an empty 501.
    return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
  }

  /**
   * Writes an example session to clients accepting JSON and answers with 501.
   */
  default ResponseEntity<SessionDTO> openSession(String database) {
    currentRequest().ifPresent(request -> {
      for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
        if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
          ResponseWriter.writeResponse(request, "application/json", "{ \"sessionId\" : \"sessionId\", \"sessionTimeout\" : 0, \"warnBeforeSessionTimeout\" : 6, \"sessionExpiresInSeconds\" : 1, \"sessionIsSticky\" : true }");
          break;
        }
      }
    });
    // The example goes through the request, not into this entity, whose body stays empty.
    return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
  }


  /**
   * Writes an example session to clients accepting JSON and answers with 501.
   */
  default ResponseEntity<SessionDTO> refreshSession(String sessionId, String database) {
    currentRequest().ifPresent(request -> {
      for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
        if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
          ResponseWriter.writeResponse(request, "application/json", "{ \"sessionId\" : \"sessionId\", \"sessionTimeout\" : 0, \"warnBeforeSessionTimeout\" : 6, \"sessionExpiresInSeconds\" : 1, \"sessionIsSticky\" : true }");
          break;
        }
      }
    });
    return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
  }

}
