/*
 * Serves a set of REST endpoints that compute nothing: every method ignores all of its arguments
 * and returns a ResponseEntity carrying only HTTP status 501. Before returning, most methods ask
 * getNativeWebRequest for the current request and parse its Accept header. They walk the listed
 * media types in header order, and for the first one compatible with application/json they hand a
 * fixed JSON literal to ResponseWriter.writeResponse, then stop. getNativeWebRequest yields an
 * empty Optional unless an implementing class overrides it, so by default that writing step is
 * skipped. getNodeDetailsResource never consults the request at all, and no method keeps state
 * between calls.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction;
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
import de.cybenix.semspect.server.view.rest.model.NodeRequestDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Default endpoint implementations: when a native request is available and it accepts JSON,
 * an example JSON body is written to it; the returned status is always 501 Not Implemented.
 */
public interface ExampleRestApi {
    
    /**
     * This is the single hook the endpoint methods depend on. An implementation overrides it to
     * expose the request being served, and each method that writes an example both reads the
     * Accept header from, and writes its body through, whatever request this returns.
     */
    default Optional<NativeWebRequest> getNativeWebRequest() {
        // With an empty Optional, each ifPresent block below is skipped, so under this default
        // every endpoint returns its bare 501 without writing anything, whatever the client's
        // Accept header says.
        return Optional.empty();
    }

    /**
     * Every argument is ignored and none is checked, so nulls are accepted. The reply never varies
     * with the direction, ids, limit or request body. The example has the shape of
     * GetCategory200Response. expandNode and expandNodeWithFilter write the same literal, but each
     * string is separate, so changing one does not change the others.
     */
    default ResponseEntity<GetCategory200Response> expandNodeWithDirection(
        Integer limit,
        String nodeId,
        String relationId,
        Direction direction,
        String categoryId,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        ExpandNodeRequest expandNodeRequest
    ) {
        // The lambda runs only when getNativeWebRequest supplies a request; otherwise control
        // falls straight through to the return below. None of the ten parameters is used inside
        // it, so two calls with different nodeId, relationId or direction produce the same bytes.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // Spring returns an empty list when the header is absent or empty, in which case the
            // loop body never runs and nothing is written. A header Spring cannot parse makes
            // parseMediaTypes throw InvalidMediaTypeException, which leaves the method before the
            // 501 return is reached.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // Types are tried in the order the client listed them, with no sorting by quality
            // value. For "text/html, application/json;q=0.1" the first entry fails the check and
            // the second matches despite its low weight.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The body is one fixed literal whose string values repeat their own field
                    // names and whose arrays each hold two entries, some of them null. Its numbers
                    // are constants, not derived from the arrays: the top-level objectCount is 0
                    // while objects lists two entries, each histogram item reports 5 and each
                    // object a predecessorCount of 6. Nothing here parses or checks the text, so
                    // it has to stay valid JSON when edited by hand.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ null, null ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"histograms\" : [ { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] }, { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] } ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"objectCount\" : 0, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"objects\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 } ], \"expansionOptions\" : { \"categories\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" } ], \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ] }, \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"note\" : \"note\" } }");
                    break;
                }
            }
        });
        // Reached on every path that does not throw, whether or not a body was written. The entity
        // carries status 501 and no body of its own, so its GetCategory200Response type parameter
        // is never filled.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * All six arguments go unused, including getQueryRequest. For a JSON-accepting request it
     * writes a one-node description tree whose text is "text", whose level is 0 and whose children
     * are a two-element array of nulls.
     */
    default ResponseEntity<GetDescription200Response> getDescription(
        String nodeId,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetQueryRequest getQueryRequest
    ) {
        // The block is skipped when no request is supplied, and nodeId, lang and the other
        // arguments are never read inside it.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // A missing Accept header yields no media types, so only the 501 follows.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The data object holds one text string, one numeric level and a children
                    // list. The children are nulls, so the example tree does not recurse.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"text\" : \"text\", \"level\" : 0, \"children\" : [ null, null ] } }");
                    // The loop ends right after the description example is written, so later
                    // header entries are not examined for this write.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"error\" : \"error\", \"message\" : \"message\" }");
                    break;
                }
            }
        });
        // The same bare 501 is returned whether the description example was written, skipped
        // because no request was supplied, or skipped because no type was JSON-compatible.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * None of limit, offset, sortPath or order is applied. The example always holds two rows
     * however large limit or offset are, and null or negative values are not rejected.
     */
    default ResponseEntity<GetNodeDetails200Response> getNodeDetails(
        String nodeId,
        String lang,
        Long limit,
        Long offset,
        String sortPath,
        String order,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // The Accept check runs only when a request is supplied, and neither the paging nor the
        // sorting arguments are read inside this block.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // Each call parses the header afresh, so a client that changes its Accept header
            // between calls changes whether a body is written.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // The same first-match scan applies here: "image/png, application/json" writes the
            // example on the second entry.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example models a table. "headers" lists two column descriptions typed
                    // "datetime" with representation "stacked"; "rows" holds two rows of two
                    // cells, each with a hit flag and a values list; and "count" is the constant 0
                    // even though two rows are present.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"headers\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"type\" : \"datetime\", \"representation\" : \"stacked\", \"core\" : true, \"originCategoryIds\" : [ \"originCategoryIds\", \"originCategoryIds\" ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"type\" : \"datetime\", \"representation\" : \"stacked\", \"core\" : true, \"originCategoryIds\" : [ \"originCategoryIds\", \"originCategoryIds\" ] } ], \"rows\" : [ [ { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"values\" : [ \"values\", \"values\" ], \"id\" : \"id\", \"databaseId\" : \"databaseId\", \"label\" : \"label\", \"description\" : \"description\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ] }, { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"values\" : [ \"values\", \"values\" ], \"id\" : \"id\", \"databaseId\" : \"databaseId\", \"label\" : \"label\", \"description\" : \"description\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ] } ], [ { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"values\" : [ \"values\", \"values\" ], \"id\" : \"id\", \"databaseId\" : \"databaseId\", \"label\" : \"label\", \"description\" : \"description\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ] }, { \"hit\" : true, \"imageUrl\" : \"imageUrl\", \"values\" : [ \"values\", \"values\" ], \"id\" : \"id\", \"databaseId\" : \"databaseId\", \"label\" : \"label\", \"description\" : \"description\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ] } ] ], \"count\" : 0 } }");
                    // Only this single write happens per call, because the scan stops here.
                    break;
                }
            }
        });
        // 501 comes back regardless of limit and offset, so a client paging through results sees
        // the same status on every page.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Takes the same ten arguments as getNodeDetails but declares a Resource body instead of a
     * JSON model, and ignores every argument.
     */
    default ResponseEntity<Resource> getNodeDetailsResource(
        String nodeId,
        String lang,
        Long limit,
        Long offset,
        String sortPath,
        String order,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // This returns at once without calling getNativeWebRequest, so no example is written even
        // when a request is supplied and accepts JSON; the caller gets only the 501 status.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * Accepts getNodeDetails' paging and sorting arguments plus a GetNodeDetailsRequest, yet
     * answers with the GetQuery200Response example that getQuery also writes. No argument is read.
     */
    default ResponseEntity<GetQuery200Response> getNodeQuery(
        String nodeId,
        String lang,
        Long limit,
        Long offset,
        String sortPath,
        String order,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetNodeDetailsRequest getNodeDetailsRequest
    ) {
        // Under the default getNativeWebRequest this block never runs, so nothing is written.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // An absent header gives an empty list here and the query example is not written.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // The list is walked front to back; for "application/json, text/html" the very first
            // entry matches.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The query example is a single string field whose value repeats its name.
                    // getQuery writes the same text from its own separate literal, so editing one
                    // leaves the other unchanged.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"query\" : \"query\" } }");
                    // The scan ends once the query example is written.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"error\" : \"error\", \"message\" : \"message\" }");
                    break;
                }
            }
        });
        // Status 501 comes back whatever nodeId, limit or offset hold.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * The ids and nodeRequestDTO are ignored. The example holds two categories, each with two
     * relations, plus two top-level relations. It is the same nested structure that appears under
     * "expansionOptions" in the expand examples, but as its own string.
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(
        String nodeId,
        String lang,
        String database,
        String sessionId,
        NodeRequestDTO nodeRequestDTO
    ) {
        // The lambda only sees the request, never nodeId or nodeRequestDTO, so the written options
        // do not depend on the node asked about.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // Without an Accept header the list is empty and the caller receives just the 501.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // Entries are tested in header order until one matches.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Two categories each list two relations, all with direction "incoming",
                    // explorable true and objectCount 1, while each category reports objectCount
                    // 5. A further two relations sit beside the categories, and each relation's
                    // nested "relations" is two nulls, so the example stops two levels deep.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"categories\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" } ], \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ] } }");
                    // Stops after this write so the options are written once per call.
                    break;
                }
            }
        });
        // The status is 501 whether or not the options example was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * The ids and nodeRequestDTO are ignored. "data" here is a top-level array of two histograms
     * rather than an object. A client reading "data" as an object will fail on this example.
     */
    default ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(
        String nodeId,
        String lang,
        String database,
        String sessionId,
        NodeRequestDTO nodeRequestDTO
    ) {
        // Skipped unless a request is supplied; the node arguments never reach this block.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // An empty or missing header leaves the loop with nothing to test.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // Only the first JSON-compatible entry counts, so later ones are never examined.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Each of the two histograms has defaultOrdering "lexicographic" and two
                    // items. Every item carries a category, objectCount 5, lexicographicOrder 5
                    // and subItems of two nulls, so both items tie on either field.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : [ { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] }, { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] } ] }");
                    // Ends the scan after the histogram example is written.
                    break;
                }
            }
        });
        // Returns 501 with no entity body, independent of what was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * The ids and nodeRequestDTO are ignored, so every JSON-accepting client gets the same count.
     */
    default ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(
        String nodeId,
        String lang,
        String database,
        String sessionId,
        NodeRequestDTO nodeRequestDTO
    ) {
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // The header is parsed on each call.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The body is only the data wrapper with objectCount 0, so any client reading
                    // this example sees a count of zero for every node.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"objectCount\" : 0 } }");
                    // Stops after the single count write.
                    break;
                }
            }
        });
        // 501 is returned for every node and session alike.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Reads nothing from getQueryRequest or the id arguments. Its JSON example is the one-field
     * query object that getNodeQuery also writes.
     */
    default ResponseEntity<GetQuery200Response> getQuery(
        String nodeId,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        GetQueryRequest getQueryRequest
    ) {
        // Nothing happens here under the default getNativeWebRequest.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // A header Spring cannot parse throws from here, before any body or status is
            // produced.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // Entries are checked in the order the client sent them.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The query value is the placeholder "query", whatever getQueryRequest
                    // contains.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"query\" : \"query\" } }");
                    // After the write, the loop stops examining further header entries.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"error\" : \"error\", \"message\" : \"message\" }");
                    break;
                }
            }
        });
        // The caller gets the 501 entity whether or not the query example was written.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * limit is ignored, so the example is identical at any limit. The body matches
     * expandNodeWithDirection and expandNodeWithFilter exactly.
     */
    default ResponseEntity<GetCategory200Response> expandNode(
        Integer limit,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        ExpandNodeRequest expandNodeRequest
    ) {
        // Runs only with a supplied request; neither limit nor expandNodeRequest enters the block.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // A missing Accept header means no media types and no body.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The full expand example holds node fields, two filter entries with
                    // matchCase, matchWholeWord and useRegularExpression all true, two histograms,
                    // two objects, expansionOptions, and two expansions with backpropagation true,
                    // ending in a "note" string.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ null, null ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"histograms\" : [ { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] }, { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] } ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"objectCount\" : 0, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"objects\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 } ], \"expansionOptions\" : { \"categories\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" } ], \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ] }, \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"note\" : \"note\" } }");
                    // Prevents a second write when several entries match.
                    break;
                }
            }
        });
        // The status is 501 however limit is set.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * nodeId and limit are ignored. The example is the same GetCategory200Response body the
     * other two expand methods write, so a client can't tell from the body which variant answered.
     */
    default ResponseEntity<GetCategory200Response> expandNodeWithFilter(
        Integer limit,
        String nodeId,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        ExpandNodeRequest expandNodeRequest
    ) {
        // The block runs only when a request is supplied, and expandNodeRequest, the
        // filter-bearing argument, is not read inside it.
        getNativeWebRequest().ifPresent(nativeRequest -> {
            // Parsing failures surface as an exception from here rather than as a 501.
            List<MediaType> mediaTypes = MediaType.parseMediaTypes(nativeRequest.getHeader("Accept"));
            // The loop tests entries in header order until one is JSON-compatible.
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The text is written as given, with content type application/json; any filter
                    // values the client sent do not alter the example's filter entries.
                    ResponseWriter.writeResponse(nativeRequest, "application/json", "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ null, null ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"histograms\" : [ { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] }, { \"defaultOrdering\" : \"lexicographic\", \"label\" : \"label\", \"description\" : \"description\", \"items\" : [ { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] }, { \"category\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"objectCount\" : 5, \"lexicographicOrder\" : 5, \"subItems\" : [ null, null ] } ] } ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"objectCount\" : 0, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"objects\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"databaseId\" : \"databaseId\", \"categoryIds\" : [ \"categoryIds\", \"categoryIds\" ], \"predecessorIds\" : [ \"predecessorIds\", \"predecessorIds\" ], \"predecessorCount\" : 6 } ], \"expansionOptions\" : { \"categories\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ], \"objectCount\" : 5, \"objectCountAccuracy\" : \"objectCountAccuracy\" } ], \"relations\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"direction\" : \"incoming\", \"explorable\" : true, \"objectCount\" : 1, \"objectCountAccuracy\" : \"objectCountAccuracy\", \"relations\" : [ null, null ] } ] }, \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"note\" : \"note\" } }");
                    // Ends the scan after the single write.
                    break;
                }
            }
        });
        // Returns 501 in every case, whether or not the example went out.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
