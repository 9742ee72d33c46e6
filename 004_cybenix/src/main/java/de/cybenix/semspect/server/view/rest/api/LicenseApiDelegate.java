/*
 * Defines the delegate contract behind LicenseApi. The default getLicense ignores lang and
 * database and returns 501. When getRequest yields a request that accepts JSON, it first writes a
 * fixed JSON body with licenseInfo and message fields.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.LicenseDTO;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * The spring delegate interface of the LicenseApi.
 */
public interface LicenseApiDelegate {

    /**
     * Empty by default, which keeps the default getLicense from writing any body.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    default ResponseEntity<LicenseDTO> getLicense(String lang, String database) {
        getRequest().ifPresent(req -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(req.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // licenseInfo is a JSON string containing "{}", not a nested object.
                    String exampleString = "{ \"licenseInfo\" : \"{}\", \"message\" : \"message\" }"
                        ;
                    ResponseWriter.writeResponse(req, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : " +
                                             "{ \"error\" : \"error\", \"message\" : \"message\" }, " +
                                              "\"data\" : \"{}\" }";
                    ResponseWriter.writeResponse(req, "application/json", exampleString);
                    break;
                }
            }
        });
        // 501 is returned for every Accept header and every argument value.
        return new ResponseEntity<LicenseDTO>(HttpStatus.NOT_IMPLEMENTED);
    }
}
