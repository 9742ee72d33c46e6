/*
 * Supplies the default handling behind GET /license. By default getRequest is empty, so getLicense
 * writes nothing and answers 501 Not Implemented. When an implementation exposes the current
 * request, a sample JSON body goes to ResponseWriter if an Accept type is JSON-compatible, and the
 * same 501 status follows.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.LicenseResponse;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link LicenseController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */

public interface LicenseApiDelegate {

    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * @see LicenseApi#getLicense
     */
    default ResponseEntity<LicenseResponse> getLicense(String lang,
        String license
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"sessionRequired\" : true, \"licenseInfo\" : \"{}\", \"message\" : \"message\" }";
                    ResponseWriter.write(request, "application/json", exampleString);
                    // Stops at the first compatible Accept type, so the sample body is written at
                    // most once.
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
