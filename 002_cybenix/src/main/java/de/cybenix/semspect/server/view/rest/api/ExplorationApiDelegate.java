package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link ExplorationController2}}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface ExplorationApiDelegate {

    /**
     * This defaults to empty, so the example-writing blocks below are skipped and callers get a
     * bare 501. An implementation that returns the current request enables the canned JSON bodies.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /object/{objectID}/expand/{relationID}/{direction}/{categoryID} : Expand object
     *
     * @param maxObjects (required)
     * @param objectID (required)
     * @param relationID (required)
     * @param direction (required)
     * @param categoryID (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see ObjectApi#expandObject
     */
    default ResponseEntity<GetCategory200Response> expandObject(Integer maxObjects,
        String objectID,
        String relationID,
        Direction direction,
        String categoryID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetInfoRequest getInfoRequest
    ) {
        getRequest().ifPresent(request -> {
            // A missing Accept header parses to an empty list, so nothing is written, while a
            // malformed header makes parseMediaTypes throw. Entries are tried in header order.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(request, "application/json", "{ }");
                    break;
                }
            }
        });
        // This runs even after a body was written, so the status is always 501.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /object/{objectID} : Get the dossier of a given object.
     *
     * @param objectID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getObjectDossierRequest  (optional)
     * @return Done (status code 200)
     * @see ObjectApi#getObjectDossier
     */
    default ResponseEntity<GetObjectDossier200Response> getObjectDossier(String objectID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetObjectDossierRequest getObjectDossierRequest
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(request, "application/json", "{ }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /object/{objectID}/expansionoptions : Get the expansion options of a single object.
     *
     * @param objectID  (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getInfoRequest  (optional)
     * @return OK (status code 200)
     * @see ObjectApi#getObjectExpansionOptions
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(String objectID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetInfoRequest getInfoRequest
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Accept handling is the same as in expandObject, but with a larger canned
                    // body.
                    ResponseWriter.writeResponse(request, "application/json", "{ \"data\" : { \"categories\" : [ null, null ], \"relations\" : [ null, null ] } }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
