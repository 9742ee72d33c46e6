/*
 * Defines the delegate contract behind InfoApi: getInfo receives the bound query parameters and
 * the optional body and builds the response. The default implementation computes nothing from its
 * arguments. It may write a fixed JSON body with the shape of Info, then returns 501.
 * Implementations supply real behaviour by overriding getInfo. They can also override getRequest
 * to expose the current request, which is the only way the default body gets written.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.Info;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * The spring delegate interface of the InfoApi.
 */
public interface InfoApiDelegate {
    
    /**
     * Empty by default, which skips the Accept-header branch in getInfo so that only the status is
     * sent.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * lang, database, sessionId and request may each be null, because InfoApi declares them all
     * optional. The default ignores every one of them.
     */
    default ResponseEntity<Info> getInfo(String lang, String database, String sessionId,
        GetInfoRequest request) {
        // The lambda parameter is named req because Java forbids a lambda parameter that shadows
        // the method parameter request.
        getRequest().ifPresent(req -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(req.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The pieces join by compile-time concatenation into one constant. It holds
                    // nested histograms whose items carry subItems arrays of nulls. licenseInfo is
                    // a string containing "{}", not a JSON object.
                    String exampleString = "{ \"backendVersion\" : \"backendVersion\", " +
                                             "\"dataSummary\" : { \"numberOfObjects\" : 0, " +
                                              "\"numberOfRelations\" : 6, " +
                                               "\"numberOfCategories\" : 1, " +
                                                "\"version\" : \"version\", " +
                                                 "\"label\" : \"label\", " +
                                                  "\"description\" : \"description\", " +
                                                   "\"histograms\" : " +
                                                   "[ { \"defaultOrdering\" : \"lexicographic\", " +
                                                    "\"label\" : \"label\", " +
                                                     "\"description\" : \"description\", " +
                                                      "\"items\" : " +
                                                      "[ { \"category\" : { " +
                                                       "\"id\" : \"id\", " +
                                                        "\"label\" : \"label\", " +
                                                        "\"description\" : \"description\", " +
                                                        "\"imageUrl\" : \"imageUrl\" }, " +
                                                      "\"objectCount\" : 5, " +
                                                      "\"lexicographicOrder\" : 5, " +
                                                      "\"subItems\" : [ null, null ] }, " +
                                                      "{ \"category\" : " +
                                                       "{ \"id\" : \"id\", " +
                                                        "\"label\" : \"label\", " +
                                                        "\"description\" : \"description\", " +
                                                        "\"imageUrl\" : \"imageUrl\" }, " +
                                                        "\"objectCount\" : 5, " +
                                                        "\"lexicographicOrder\" : 5, " +
                                                        "\"subItems\" : [ null, null ] } ] }, " +
                                                      "{ \"defaultOrdering\" : \"lexicographic\", " +
                                                        "\"label\" : \"label\", " +
                                                        "\"description\" : \"description\", " +
                                                        "\"items\" : " +
                                                        "[ { \"category\" : { " +
                                                        "\"id\" : \"id\", " +
                                                         "\"label\" : \"label\", " +
                                                         "\"description\" : \"description\", " +
                                                          "\"imageUrl\" : \"imageUrl\" }, " +
                                                          "\"objectCount\" : 5, " +
                                                          "\"lexicographicOrder\" : 5, " +
                                                          "\"subItems\" : [ null, null ] }, " +
                                                          "{ \"category\" : { " +
                                                          "\"id\" : \"id\", " +
                                                           "\"label\" : \"label\", " +
                                                           "\"description\" : \"description\", " +
                                                            "\"imageUrl\" : \"imageUrl\" }, " +
                                                            "\"objectCount\" : 5, " +
                                                            "\"lexicographicOrder\" : 5, " +
                                                            "\"subItems\" : [ null, null ] } ] } ] }, " +
                                                            "\"features\" : { \"default\" : \"default\" }, " +
                                                            "\"licenseInfo\" : \"{}\", " +
                                                           "\"thirdPartyLicenses\" : \"thirdPartyLicenses\", " +
                                                            "\"store\" : { \"detectDataChanges\" : \"enabled\", " +
                                                            "\"backendDataVersion\" : \"backendDataVersion\" } }";
                    // Only the first compatible entry leads to a write, because the break below
                    // ends the loop.
                    ResponseWriter.writeResponse(req, "application/json", exampleString);
                    break;
                }
            }
        });
        // The result is 501 in every case, regardless of the arguments and of whether a body was
        // written.
        return new ResponseEntity<Info>(HttpStatus.NOT_IMPLEMENTED);
    }
}
