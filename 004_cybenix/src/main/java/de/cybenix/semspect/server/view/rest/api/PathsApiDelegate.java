/*
 * Defines the default server-side behaviour for four path operations: delete, list, save and
 * update. Each default method asks getRequest for the current web request and, if one is present,
 * reads its Accept header. It walks the listed media types in order and writes a fixed example
 * JSON document through ResponseWriter for the first type that is compatible with
 * application/json. It then returns an empty ResponseEntity with status 501. getRequest is the
 * only hook the defaults share, and it returns nothing unless an implementation overrides it. An
 * implementation replaces any operation it serves with its own logic.
 */
package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.view.rest.model.DeletePath200Response;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Default operations write an example JSON body when the client accepts JSON
 * and answer with 501 Not Implemented.
 */
public interface PathsApiDelegate {

    /**
     * Every default operation below calls this hook first, and its result decides whether an
     * example body is written at all. An implementation that wants example bodies during
     * development overrides it to return the NativeWebRequest of the current call. An
     * implementation that serves real data usually overrides the operations themselves, which
     * makes this hook irrelevant for those operations.
     */
    default Optional<NativeWebRequest> getRequest() {
        // With this empty default, each ifPresent block below is skipped, so a plain delegate
        // writes nothing and only the bare 501 entity reaches the client. For example, getPaths on
        // an unmodified delegate yields status 501 with no body, whatever the Accept header says.
        return Optional.empty();
    }

    /**
     * Default delete operation. None of the arguments, including force and the query
     * parameters, is read here, so an implementation that overrides this decides how each one is
     * validated and used.
     */
    default ResponseEntity<DeletePath200Response> deletePath(String id,
        String lang,
        Boolean force,
        String frontendDataVersion,
        String database,
        String sessionId
    ) {
        // The whole content negotiation sits inside the ifPresent lambda. If getRequest is empty,
        // control goes straight to the 501 return. Either way the method reaches that return,
        // because nothing in the lambda returns a value or stops the method.
        getRequest().ifPresent(request -> {
            // parseMediaTypes splits the comma-separated Accept value into MediaType objects in
            // header order and does not sort them by quality. For example, "text/html,
            // application/json;q=0.1" becomes two entries, and text/html is tried first. A missing
            // or empty header yields an empty list, so the loop body never runs and nothing is
            // written. A malformed value makes parseMediaTypes throw InvalidMediaTypeException, so
            // the exception leaves the method before the 501 entity is built.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example shape for a successful delete has a data object that holds only
                    // a backendDataVersion field. Its values are placeholders that repeat the
                    // field names, not real values.
                    String exampleString = "{ \"data\" : { \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"path_locked\", \"message\" : \"message\" }, \"data\" : { \"paths\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } ], \"trees\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }

            }
        });
        // The returned entity carries no body and only the 501 status. Any example text has
        // already gone out through ResponseWriter on the native request, not through this entity.
        // A caller reading the entity's body therefore sees null even when the client received
        // example JSON.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Default read operation. It ignores all four query parameters and always
     * answers 501.
     */
    default ResponseEntity<GetPaths200Response> getPaths(String lang,
        String frontendDataVersion,
        String database,
        String sessionId
    ) {
        // The flow is the same as in deletePath: nothing happens unless getRequest has been
        // overridden to supply the request.
        getRequest().ifPresent(request -> {
            // Only the Accept value that NativeWebRequest.getHeader returns for the name "Accept"
            // is parsed. A request without that header skips the loop and gets the bare 501.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                // For "application/xml, application/json" the first entry fails this check and the
                // second succeeds, so the list example is still written.
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Unlike the delete and save examples, data here is a JSON array that holds
                    // two path entries. Each entry carries id, label, language configuration,
                    // nodeId, databaseId, a disabled flag, an error message, a nested state and a
                    // backendDataVersion. A client parsing this example must treat data as a list.
                    String exampleString = "{ \"data\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } ] }";
                    // The body is handed to ResponseWriter with a fixed application/json content
                    // type, whatever matching type the client listed.
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // This stops the scan after the first compatible type, so the list example is
                    // never written twice in one response.
                    break;
                }

            }
        });
        // The status is 501 whether or not an example was written. Callers cannot tell from the
        // entity alone which of the two happened.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Default save operation. It takes a CustomCategoryDefinitionDTO body plus the same four query
     * parameters as getPaths, and reads none of them. It answers 501 with the SavePath201Response
     * type, which updatePath also returns. An override must handle a null body and null parameters
     * itself, because nothing here checks them.
     */
    default ResponseEntity<SavePath201Response> savePath(String lang,
        String frontendDataVersion,
        String database,
        String sessionId,
        CustomCategoryDefinitionDTO customCategoryDefinitionDTO
    ) {
        // As in the other operations, the example body depends entirely on getRequest being
        // overridden. Without that, the DTO argument is simply dropped and only 501 is returned.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                // A media type such as "application/json;charset=UTF-8" still passes this check,
                // because parameters are not compared.
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The success example wraps one path object in data, with the same fields as
                    // one entry of the getPaths list. For a save, the client therefore receives a
                    // single object, not an array.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    // The example is written before the method builds its return value, so the
                    // body goes out first and the entity with status 501 follows.
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"name_not_allowed\", \"message\" : \"message\" }, \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"resource_gone\", \"message\" : \"message\" }, \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }

            }
        });
        // As with the other defaults, the entity has no body and status 501, not the 201 that the
        // response type name suggests.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Default update operation. It returns the same SavePath201Response type as savePath, so both
     * operations share one response shape. The force flag, the query parameters and the
     * UpdatePathRequest body are all left unread here.
     */
    default ResponseEntity<SavePath201Response> updatePath(String id,
        String lang,
        Boolean force,
        String frontendDataVersion,
        String database,
        String sessionId,
        UpdatePathRequest updatePathRequest
    ) {
        // updatePath takes a path id, a force flag, the four query parameters and an
        // UpdatePathRequest body, and all of them are bypassed on this default path. The example
        // writing depends only on getRequest and the Accept header.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The success example for an update has the same single-path data object as
                    // the save example, matching the shared SavePath201Response return type.
                    String exampleString = "{ \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    // The fixed application/json content type is used even when the matching
                    // accepted type was a wildcard.
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    // The break ends the scan after one write, so a header listing
                    // application/json several times still produces only one example body.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"name_not_allowed\", \"message\" : \"message\" }, \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"resource_gone\", \"message\" : \"message\" }, \"data\" : { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"errors\" : { \"error\" : \"path_locked\", \"message\" : \"message\" }, \"data\" : { \"paths\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"languageConfigurationDTO\" : { \"frontendLang\" : \"frontendLang\", \"dataLanguage\" : [ \"dataLanguage\", \"dataLanguage\" ] }, \"nodeId\" : \"nodeId\", \"databaseId\" : \"databaseId\", \"disabled\" : true, \"errorMessage\" : \"errorMessage\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"backendDataVersion\" : \"backendDataVersion\" } ], \"trees\" : [ { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" }, { \"id\" : \"id\", \"label\" : \"label\", \"description\" : \"description\", \"imageUrl\" : \"imageUrl\", \"state\" : { \"id\" : \"id\", \"type\" : \"node\", \"categoryIds\" : [ [ null, null ], [ null, null ] ], \"excludeCategoryIds\" : [ [ null, null ], [ null, null ] ], \"objectIds\" : [ \"objectIds\", \"objectIds\" ], \"filter\" : [ { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" }, { \"data\" : { \"type\" : \"type\", \"comparison\" : \"comparison\", \"value\" : \"value\", \"matchCase\" : true, \"matchWholeWord\" : true, \"useRegularExpression\" : true }, \"fieldId\" : \"fieldId\" } ], \"expansions\" : [ { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true }, { \"relation\" : { \"id\" : \"id\", \"direction\" : \"incoming\", \"imageUrl\" : \"imageUrl\" }, \"filter\" : [ null, null ], \"backpropagation\" : true } ], \"predecessorObject\" : \"predecessorObject\", \"note\" : \"note\" }, \"disabled\" : true, \"errorMessage\" : \"errorMessage\" } ] } }";
                    ResponseWriter.writeResponse(request, "application/json", exampleString);
                    break;
                }

            }
        });
        // The method returns 501 after any example has been written. The id, force flag and
        // request body have no effect on the status or on which example is sent.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
