package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;

import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link ReportController}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface ReportApiDelegate {

    /**
     * Empty by default, so the example-writing blocks below never run. Override this to return the
     * current request if example bodies should be sent.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /relation/{targetNodeID} : Get the relation details for a given edge.
     *
     * @param targetNodeID        The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                (optional)
     * @param limit               (optional)
     * @param start               (optional)
     * @param sort                Index of column to sort starting from 0. (optional)
     * @param dir                 (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     * @see ReportApi#getRelationDetails
     */
    default ResponseEntity<GetRelationDetails200Response> getRelationDetails(String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Sample shape only: two headers, two rows of two cells each, and count 0.
                    String exampleString = "{ \"data\" : { \"headers\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"type\" : \"datetime\", \"representation\" : \"stacked\", \"core\" : true, \"originCategoryIds\" : [ \"originCategoryIds\", \"originCategoryIds\" ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"type\" : \"datetime\", \"representation\" : \"stacked\", \"core\" : true, \"originCategoryIds\" : [ \"originCategoryIds\", \"originCategoryIds\" ] } ], \"rows\" : [ [ { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"label\" : \"label\", \"description\" : \"description\", \"id\" : \"id\", \"direction\" : \"incoming\" }, { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"label\" : \"label\", \"description\" : \"description\", \"id\" : \"id\", \"direction\" : \"incoming\" } ], [ { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"label\" : \"label\", \"description\" : \"description\", \"id\" : \"id\", \"direction\" : \"incoming\" }, { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"label\" : \"label\", \"description\" : \"description\", \"id\" : \"id\", \"direction\" : \"incoming\" } ] ], \"count\" : 0 } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The status is 501 whether or not the example body was written.
        return new ResponseEntity<GetRelationDetails200Response>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /relation/{targetNodeID}/csv : Get the relation details for a given edge.
     *
     * @param targetNodeID        The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                (optional)
     * @param limit               (optional)
     * @param start               (optional)
     * @param sort                Index of column to sort starting from 0. (optional)
     * @param dir                 (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     * @see ReportApi#getRelationDetailsCsv
     */
    default ResponseEntity<Resource> getRelationDetailsCsv(String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest) {
        // No example is written for CSV. The answer is always 501 with an empty body.
        return new ResponseEntity<Resource>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /relation/{targetNodeID}/query : Get the relation details for a given edge.
     *
     * @param targetNodeID        The node ID of the right hand node of the relations to retrieve (required)
     * @param lang                (optional)
     * @param limit               (optional)
     * @param start               (optional)
     * @param sort                Index of column to sort starting from 0. (optional)
     * @param dir                 (optional)
     * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
     * @param database            (optional)
     * @param sessionId           Id identifying one session. Used in all non session paths (optional)
     * @param getNodeDetailsRequest (optional)
     * @return Done (status code 200)
     * @see ReportApi#getRelationDetailsQuery
     */
    default ResponseEntity<GetQuery200Response> getRelationDetailsQuery(String targetNodeID,
        String lang,
        Long limit,
        Long start,
        String sort,
        String dir,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest) {
        // Same Accept handling as getRelationDetails, with a one-field query example.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"data\" : { \"query\" : \"query\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 in every case.
        return new ResponseEntity<GetQuery200Response>(HttpStatus.NOT_IMPLEMENTED);
    }

}
