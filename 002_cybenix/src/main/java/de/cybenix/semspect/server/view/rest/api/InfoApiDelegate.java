/*
 * Hook behind POST /info. getInfo's default gets the current request from getRequest, writes a
 * sample JSON body if the Accept header allows JSON, and then answers 501. Implementations
 * override getInfo to return real data, or override getRequest to let the sample be written.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.InfoResponse;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link InfoController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */

public interface InfoApiDelegate {

    /**
     * Empty by default, so the default getInfo writes no sample and only returns 501.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /info : Retrieves information about the backend and the loaded Ontology.
     *
     * @param lang  (optional)
     * @param license  (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see InfoApi#getInfo
     */
    default ResponseEntity<InfoResponse> getInfo(String lang,
        String license,
        GetInfoRequest getInfoRequest) {
        // The lambda runs only when getRequest supplies a request.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"dataSummary\" : { \"numberOfCategories\" : 1, \"histograms\" : [ { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] }, { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] } ], \"numberOfObjects\" : 0, \"description\" : \"description\", \"numberOfRelations\" : 6, \"label\" : \"label\", \"version\" : \"version\" }, \"features\" : { \"default\" : \"default\" }, \"licenseInfo\" : \"{}\", \"store\" : { \"backendDataVersion\" : \"backendDataVersion\", \"detectDataChanges\" : \"enabled\" }, \"thirdPartyLicenses\" : \"thirdPartyLicenses\", \"backendVersion\" : \"backendVersion\" }");
                    // Stops at the first match so the sample is written once even when several
                    // types fit.
                    break;
                }
            }
        });
        // The status is 501 on both paths, whether or not a sample was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
