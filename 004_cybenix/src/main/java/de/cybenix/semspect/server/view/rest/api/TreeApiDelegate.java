/*
 * Declares the delegate behind the REST endpoints that list, save, update and delete saved
 * exploration trees and their folders, including a folder deletion that takes a force flag. Each
 * default operation first asks getRequest for the current NativeWebRequest. Only when one is
 * present does it walk the media types of the request's Accept header in order, and on the first
 * one compatible with application/json it hands a fixed example string to
 * ResponseWriter.writeResponse and leaves the loop. The operation then returns a status-only
 * ResponseEntity, so the response depends on the Accept header alone. The methods share no state
 * beyond what getRequest supplies, and they need no particular call order.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.DeleteTree204Response;
import de.cybenix.semspect.server.view.rest.model.FolderRequestDTO;
import de.cybenix.semspect.server.view.rest.model.GetTreeFolders200Response;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeFolder201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeRequest;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Delegate for the tree and tree folder operations. Every default method writes an
 * example JSON body when the client accepts JSON and answers with 501 Not Implemented.
 */

public interface TreeApiDelegate {

    /**
     * Hook through which every default operation reaches the current request; the interface holds
     * no request of its own, so this method is the only source of one.
     */
    default Optional<NativeWebRequest> getRequest() {
        // With this empty default the ifPresent blocks below are skipped entirely, so a delegate
        // that does not override getRequest never reads the Accept header, never calls
        // ResponseWriter and simply returns the 501 status.
        return Optional.empty();
    }

    /**
     * deleteTree
     */
    default ResponseEntity<DeleteTree204Response> deleteTree(String savedExplorationID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId
    ) {
        // The lambda runs only when getRequest yields a request; for the default empty Optional,
        // control falls straight through to the return below.
        getRequest().ifPresent(request -> {
            // Entries are visited in the order they appear in the header, not sorted by quality
            // value, so for text/html, application/json the first entry is rejected and the second
            // one matches. A missing or empty header parses to an empty list and nothing is
            // written. A malformed header makes parseMediaTypes throw InvalidMediaTypeException,
            // which leaves the method before any ResponseEntity is built.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The data member holds the JSON string "{}" rather than an empty object, so a
                    // client that parses this example reads a string value under data.
                    String exampleString = "{ \"data\" : \"{}\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Any example has already been handed to ResponseWriter by this point; the entity built
        // here carries only the NOT_IMPLEMENTED status and a null body, so no
        // DeleteTree204Response is ever created.
        return new ResponseEntity<DeleteTree204Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * deleteTree with a force flag; the error example reports a non-empty folder.
     */
    default ResponseEntity<DeleteTree204Response> deleteTreeForced(String savedExplorationFolderID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        Boolean force
    ) {
        // Same guard as deleteTree: with no request from getRequest the Accept header is never
        // read, and neither the folder ID nor the force flag changes the outcome.
        getRequest().ifPresent(request -> {
            // The Accept entries are scanned from left to right, and the first JSON-compatible one
            // decides what is handed over and ends the scan.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The body is the same example deleteTree uses: a data member holding the
                    // string "{}".
                    String exampleString = "{ \"data\" : \"{}\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // Breaking at the first match keeps the number of writeResponse calls to at
                    // most one per invocation.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"folder_not_empty\", \"message\" : \"message\" }, \"data\" : { \"folders\" : [ { \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] }, { \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] } ], \"elements\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returned whether or not an example was handed over, so a caller that inspects only the
        // ResponseEntity cannot tell the two cases apart.
        return new ResponseEntity<DeleteTree204Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * getTreeFolders
     */
    default ResponseEntity<GetTreeFolders200Response> getTreeFolders(String lang,
        String frontendDataVersion,
        String database,
        String sessionId
    ) {
        // getTreeFolders follows the same request guard and Accept scan as the other operations,
        // and its string arguments play no part in either.
        getRequest().ifPresent(request -> {
            // If text/html is the only Accept entry, nothing matches, the loop ends without a
            // write, and the caller receives just the status.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example is a data array of two identical folder entries, each with id,
                    // label, parentId and an elements array of two strings.
                    String exampleString = "{ \"data\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] }, { \"id\" : \"id\", \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // GetTreeFolders200Response is only the declared body type; the entity returned here has
        // no body.
        return new ResponseEntity<GetTreeFolders200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * getTrees
     */
    default ResponseEntity<GetTrees200Response> getTrees(String lang,
        String frontendDataVersion,
        String database,
        String sessionId
    ) {
        // getTrees uses the same guard, so without an overriding getRequest its long example is
        // never passed to ResponseWriter.
        getRequest().ifPresent(request -> {
            // Quality values are not consulted: application/json;q=0.1 still matches if it is the
            // first compatible entry in the header.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Each of the two data entries carries id, label, description, imageUrl,
                    // disabled and errorMessage, plus a state object of type node with nested
                    // category arrays, object IDs, two filter clauses and two expansions whose
                    // relation direction is incoming. The same entry shape recurs as the single
                    // data object in the saveTree and updateTree examples.
                    String exampleString = "{ \"data\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // As elsewhere, one match produces one write and ends the loop.
                    break;
                }
            }
        });
        // Returns the 501 status with no body, independent of whether the example above was
        // written.
        return new ResponseEntity<GetTrees200Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * saveTree
     */
    default ResponseEntity<SaveTree201Response> saveTree(String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        SaveTreeRequest saveTreeRequest
    ) {
        // saveTree runs the same guard; the SaveTreeRequest argument is not read, and only the
        // Accept header of the request from getRequest shapes what is written.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Here data is a single entry object rather than an array, with the same
                    // fields as each element of the getTrees example.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // This break ends the loop for all remaining Accept entries, so each call
                    // passes at most one example to ResponseWriter.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : \"data\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Status 501 is returned on every path through the method, including the one where the
        // example was written.
        return new ResponseEntity<SaveTree201Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * saveTreeFolder
     */
    default ResponseEntity<SaveTreeFolder201Response> saveTreeFolder(String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        FolderRequestDTO folderRequestDTO
    ) {
        // saveTreeFolder uses the same request guard; the FolderRequestDTO argument does not
        // affect the Accept scan or the status.
        getRequest().ifPresent(request -> {
            // An Accept header listing only image/png produces no match and therefore no write.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // One folder object wrapped in data, with the same fields as each element of
                    // the getTreeFolders array.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // Breaking here means the first JSON-compatible entry is the only one that
                    // triggers a write.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : \"data\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The entity holds the NOT_IMPLEMENTED status and a null body, never a
        // SaveTreeFolder201Response instance.
        return new ResponseEntity<SaveTreeFolder201Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * updateTree
     */
    default ResponseEntity<SaveTree201Response> updateTree(String savedExplorationID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        SavedExplorationDTO savedExplorationDTO
    ) {
        // updateTree follows the same flow; neither savedExplorationID nor the SavedExplorationDTO
        // reaches the Accept scan.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The body has exactly the shape of saveTree's single-entry example, a data
                    // object holding one entry with its nested state.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // The loop ends after the single write, leaving any later Accept entries
                    // unexamined.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : \"data\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Same status-only 501 result as saveTree, returned whether or not writeResponse was
        // called.
        return new ResponseEntity<SaveTree201Response>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * updateTreeFolder
     */
    default ResponseEntity<SaveTreeFolder201Response> updateTreeFolder(String savedExplorationFolderID,
        String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        FolderRequestDTO folderRequestDTO
    ) {
        // updateTreeFolder repeats the guard: with the default getRequest, only the status below
        // is produced.
        getRequest().ifPresent(request -> {
            // Entries are checked left to right; the first one compatible with application/json
            // triggers the write.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The same single-folder example that saveTreeFolder uses, with id, label,
                    // parentId and a two-string elements array.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"parentId\" : \"parentId\", \"elements\" : [ \"elements\", \"elements\" ] } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // Stopping here keeps the number of writes per call to at most one.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"error\", \"message\" : \"message\" }, \"data\" : \"data\" }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Like every other operation in this interface, this one ends with a body-less 501,
        // regardless of whether writeResponse ran.
        return new ResponseEntity<SaveTreeFolder201Response>(HttpStatus.NOT_IMPLEMENTED);
    }

}
