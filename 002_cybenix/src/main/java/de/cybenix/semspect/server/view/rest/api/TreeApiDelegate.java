package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO2;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface TreeApiDelegate {

    /**
     * Empty by default, so none of the example bodies below are ever written. Override it to
     * return the current request to enable them.
     */
    default Optional<NativeWebRequest> getNativeRequest() {
        return Optional.empty();
    }

    /**
     * DELETE /tree/{savedExplorationID} : Delete a saved exploration.
     *
     * @param savedExplorationID The ID of the saved exploration to delete. (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return Done (status code 204)
     * @see TreeApi#deleteTree
     */
    default ResponseEntity<de.cybenix.semspect.server.view.rest.model.EmptyResponse> deleteTree(
        String savedExplorationID,
        String lang,
        String frontendDataVersion
    ) {
        // With a request present and a JSON-compatible Accept entry, an example is written whose
        // data field holds a string. The status is still 501.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            // A missing Accept header parses to an empty list, so no body is written.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : \"{}\" }");
                    // Exits after the first compatible entry so the body is written only once.
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * GET /tree : Get all saved explorations.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @return OK (status code 200)
     * @see TreeApi#getTrees
     */
    default ResponseEntity<GetTrees200Response> getTrees(
        String lang,
        String frontendDataVersion
    ) {
        // The example list holds two null entries. It is written only when a request is present
        // and Accept allows JSON.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : [ null, null ] }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /tree : Create a new saved exploration.
     *
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param savedExplorationDTO2  (optional)
     * @return (Created): done (status code 201)
     *         or (Conflict): name of the saved exploration already in use (status code 409)
     *         or If the saved exploration has been already deleted.  (status code 410)
     * @see TreeApi#saveTree
     */
    default ResponseEntity<SaveTree201Response> saveTree(
        String lang,
        String frontendDataVersion,
        SavedExplorationDTO2 savedExplorationDTO2
    ) {
        // The example body is an empty JSON object, written under the same Accept rule. The status
        // stays 501 rather than the documented 201.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /tree/{savedExplorationID} : Update an existing saved exploration.
     *
     * @param savedExplorationID The ID of the saved exploration to update. (required)
     * @param lang  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param savedExplorationDTO2  (optional)
     * @return OK (status code 200)
     *         or If the saved exploration has been already deleted.  (status code 410)
     * @see TreeApi#updateTree
     */
    default ResponseEntity<SaveTree201Response> updateTree(
        String savedExplorationID,
        String lang,
        String frontendDataVersion,
        SavedExplorationDTO2 savedExplorationDTO2
    ) {
        // Same empty-object example and Accept rule as saveTree. The status stays 501 rather than
        // 200.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
