package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;

import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface RelationApiDelegate {

    /**
     * Empty by default, so the example bodies below are never written. Override this to return the
     * current request if they should be sent.
     */
    default Optional<NativeWebRequest> getNativeRequest() {
        return Optional.empty();
    }

    /**
     * POST /relation/{targetNodeID} : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApi#getRelationDetails
     */
    default ResponseEntity<GetRelationDetails200Response> getRelationDetails(
        String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"headers\" : [ null, null ], \"count\" : 0, \"rows\" : [ null, null ] } }");
                    // Stops at the first match so the body is written once, even if several Accept
                    // entries are compatible.
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /relation/{targetNodeID}/csv : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApi#getRelationDetailsCsv
     */
    default ResponseEntity<Resource> getRelationDetailsCsv(
        String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // No example body exists for CSV, so this always returns 501 whatever the request holds.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * POST /relation/{targetNodeID}/query : Get the relation details for a given edge.
     *
     * @param targetNodeID The node ID of the right hand node of the relations to retrieve (required)
     * @param lang  (optional)
     * @param limit  (optional)
     * @param start  (optional)
     * @param sort Index of column to sort starting from 0. (optional)
     * @param dir  (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param license  (optional)
     * @param getNodeDetailsRequest  (optional)
     * @return Done (status code 200)
     * @see RelationApi#getRelationDetailsQuery
     */
    default ResponseEntity<GetQuery200Response> getRelationDetailsQuery(
        String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        String license,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Same Accept handling as getRelationDetails, but with a query example payload. The result
        // is 501 regardless.
        Optional<NativeWebRequest> nativeRequest = getNativeRequest();
        nativeRequest.ifPresent((request) -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write(request, "application/json", "{ \"data\" : { \"query\" : \"query\" } }");
                    break;
                }
            }
        });
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
