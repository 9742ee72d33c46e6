/*
 * Declares endpoint methods whose default bodies all end by returning a 501 Not Implemented entity
 * with no body, so an implementer only needs to override the endpoints it serves. Every method
 * except getObjectExport first asks getNativeRequest for the underlying web request. When one is
 * present, it parses the Accept header and, on the first media type compatible with
 * application/json, hands a fixed example JSON body to ResponseWriter.write before returning.
 * Because getNativeRequest yields empty unless overridden, the example branch is skipped by
 * default. None of the default bodies read their method parameters.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction2;
import de.cybenix.semspect.server.view.rest.model.ExpandNodeRequest;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetQueryRequest;
import de.cybenix.semspect.server.view.rest.model.NodeRequest;

import java.util.List;
import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * The default implementations answer 501 Not Implemented. If a native request is
 * available and accepts JSON, an example JSON body is written to it first.
 */
public interface DefaultApi {

    /**
     * Native request to write example responses to; empty by default.
     */
    default Optional<NativeWebRequest> getNativeRequest() {
        // Returning empty makes every ifPresent block below a no-op; an implementer must override
        // this for the example bodies to be written at all.
        return Optional.empty();
    }

    /**
     * Default tree-nodes endpoint; all eight parameters are ignored, and a JSON-accepting client
     * gets the example body { } before the 501.
     */
    default ResponseEntity<GetCategory200Response> getTreeNodes(Integer depth,
        String id,
        String parentId,
        Direction2 direction,
        String category,
        String language,
        String label,
        ExpandNodeRequest expandNodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            // Spring's parseMediaTypes returns an empty list for a missing or empty Accept header,
            // so a request without one gets no example body.
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ }" );
                    // Stops after the first compatible type, so the example is written at most
                    // once even if several accepted types match.
                    break;
                }
            }
        });
        // The entity carries only the status; any example JSON went out through the native
        // request, not as this entity's body.
        return new ResponseEntity<GetCategory200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default tree-root endpoint; its example is a data object with level 0, text, and a
     * two-element children array of nulls.
     */
    default ResponseEntity<GetDescription200Response> getTreeRoot(String id,
        String category,
        String language,
        String label,
        GetQueryRequest getQueryRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"level\" : 0, \"children\" : [ null, null ], \"text\" : \"text\" } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetDescription200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default object-list endpoint; the paging and sorting arguments offset, limit, sortBy and
     * order are not used here.
     */
    default ResponseEntity<GetNodeDetails200Response> getObjectList(String id,
        String category,
        Long offset,
        Long limit,
        String sortBy,
        String order,
        String language,
        GetNodeDetailsRequest nodeDetailsRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Example shape: data holds two header entries with id, label and description,
                    // a count of 0, and a rows array of two nulls.
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"headers\" : [ { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" }, { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } ], \"count\" : 0, \"rows\" : [ null, null ] } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetNodeDetails200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Unlike the other defaults, this export endpoint never consults getNativeRequest, so no
     * example body is written for any Accept header; it only returns 501.
     */
    default ResponseEntity<Resource> getObjectExport(String id,
        String category,
        Long offset,
        Long limit,
        String sortBy,
        String order,
        String language,
        GetNodeDetailsRequest nodeDetailsRequest
    ) {
        return new ResponseEntity<Resource>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default query-result endpoint; its example body is identical to getQueryInfo's, a data
     * object whose query field holds the string query.
     */
    default ResponseEntity<GetQuery200Response> getQueryResult(String id,
        String category,
        Long offset,
        Long limit,
        String sortBy,
        String order,
        String language,
        String query,
        GetNodeDetailsRequest nodeDetailsRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"query\" : \"query\" } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetQuery200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default categories endpoint; the example data carries categories and relations arrays, each
     * holding two nulls.
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategories(String id,
        String category,
        NodeRequest nodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"categories\" : [ null, null ], \"relations\" : [ null, null ] } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetCategoryExpansionOptions200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default category-items endpoint; the example is a data array of two groups, each with two
     * items holding objectCount 5, lexicographicOrder 5, null subItems and a category reference.
     */
    default ResponseEntity<GetCategoryHistograms200Response> getCategoryItems(String id,
        String category,
        NodeRequest nodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : [ { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] }, { \"description\" : \"description\", \"label\" : \"label\", \"items\" : [ { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } }, { \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ], \"category\" : { \"description\" : \"description\", \"id\" : \"id\", \"label\" : \"label\" } } ] } ] }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetCategoryHistograms200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default object-count endpoint; the example reports objectCount 0 under data.
     */
    default ResponseEntity<GetCategoryObjectCount200Response> getObjectCount(String id,
        String category,
        NodeRequest nodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"objectCount\" : 0 } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetCategoryObjectCount200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Default query-info endpoint; it writes the same example body as getQueryResult, although it
     * takes label and getQueryRequest instead of paging arguments.
     */
    default ResponseEntity<GetQuery200Response> getQueryInfo(String id,
        String category,
        String language,
        String label,
        GetQueryRequest getQueryRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ \"data\" : { \"query\" : \"query\" } }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetQuery200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Variant of getTreeNodes without direction, language and label; it writes the same empty { }
     * example and returns 501.
     */
    default ResponseEntity<GetCategory200Response> getTreeNodesWithParent(Integer depth,
        String id,
        String parentId,
        String category,
        ExpandNodeRequest expandNodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetCategory200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Shortest tree-nodes variant, taking only depth, id, parentId and the expansion body; it
     * behaves like getTreeNodes.
     */
    default ResponseEntity<GetCategory200Response> getTreeNodesShort(Integer depth,
        String id,
        String parentId,
        ExpandNodeRequest expandNodeRequest
    ) {
        getNativeRequest().ifPresent( request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.write( request, "application/json", "{ }" );
                    break;
                }
            }
        });
        return new ResponseEntity<GetCategory200Response>(HttpStatus.NOT_IMPLEMENTED);
    }

}
