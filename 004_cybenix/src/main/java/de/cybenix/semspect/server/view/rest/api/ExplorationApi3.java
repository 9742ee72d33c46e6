package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.DeleteTree204Response;
import de.cybenix.semspect.server.view.rest.model.DeleteTreeFolder423Response;
import de.cybenix.semspect.server.view.rest.model.FolderRequestDTO;
import de.cybenix.semspect.server.view.rest.model.GetTreeFolders200Response;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree409Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree410Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeFolder201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeFolder410Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeRequest;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO;
import de.cybenix.semspect.server.view.rest.model.UpdateTreeFolder410Response;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Validated
@io.swagger.v3.oas.annotations.tags.Tag(name = "Exploration", description = "the Exploration API")
public interface ExplorationApi3 {

  String deleteTreePath = "/tree/{savedExplorationID}";
  /**
   * Folder paths follow the same pattern. /tree/folders is GET and POST, and
   * /tree/folders/{savedExplorationFolderID} is DELETE and POST. POST /tree/folders also matches
   * the updateTree pattern, but Spring prefers the literal path. DELETE /tree/folders has no
   * literal mapping, so it reaches deleteTree with the ID "folders".
   */
  String deleteTreeFolderPath = "/tree/folders/{savedExplorationFolderID}";
  String getTreeFoldersPath = "/tree/folders";
  String getTreesPath = "/tree";
  String saveTreePath = "/tree";
  String saveTreeFolderPath = "/tree/folders";
  String updateTreePath = "/tree/{savedExplorationID}";
  String updateTreeFolderPath = "/tree/folders/{savedExplorationFolderID}";

  /**
   * Get delegate (default: new {@link ApiDelegateAdapter2})
   * @return implementation of the delegate
   */
  default TreeApiDelegate getDelegate() {
    // This default applies only when an implementer does not override it. It builds a new adapter
    // on every call, so nothing stored in one adapter carries over to the next request.
    // ExplorationController3 overrides it with one delegate fixed at construction.
    return new ApiDelegateAdapter2(this);
  }

  /**
   * Delete a saved exploration. 
   *
   * @param savedExplorationID  (required)
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @return Done (status code 204)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "deleteTree",
      summary = "Delete a saved exploration.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "204", description = "Done", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = DeleteTree204Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.DELETE,
      value = "/tree/{savedExplorationID}",
      produces = { "application/json"}
  )
  default ResponseEntity<DeleteTree204Response> deleteTree(
      @Parameter(name = "savedExplorationID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("savedExplorationID") String savedExplorationID,
          @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
  ) {
    // All query parameters are optional and arrive as null when absent. They are passed to the
    // delegate unchanged, with no defaults applied here. The delegate's ResponseEntity, including
    // its status, is returned as is.
    return getDelegate().deleteTree(savedExplorationID, lang, frontendDataVersion, database, sessionId);
  }


  /**
   * Delete a saved explorationfolder . 
   *
   * @param savedExplorationFolderID  (required)
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @param force If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error.  (optional)
   * @return Done (status code 204)
   *         or Only for force&#x3D;false: If the folder is not empty. If the folder is not empty the contents are returned.  (status code 423)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "deleteTreeFolder",
      summary = "Delete a saved explorationfolder .",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "204", description = "Done", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = DeleteTree204Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "423", description = "Only for force=false: If the folder is not empty. If the folder is not empty the contents are returned. ", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = DeleteTreeFolder423Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.DELETE,
      value = "/tree/folders/{savedExplorationFolderID}",
      produces = { "application/json"}
  )
  default ResponseEntity<DeleteTree204Response> deleteTreeFolder(
      @Parameter(name = "savedExplorationFolderID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("savedExplorationFolderID") String savedExplorationFolderID,
          @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
          @Parameter(name = "force", description = "If the force is not used and the user tries to update a category on which other categories depend the error ‘path_locked’ is returned. If the force flag is used and the user tried to define a cyclic custom  category definition ‘cyclic_custom_category_definition’ is returned as error. ", in = ParameterIn.QUERY) @Valid @RequestParam(value = "force", required = false) @Nullable Boolean force
  ) {
    // The delegate method called is deleteTreeForced, not deleteTreeFolder, so delegates must
    // implement that name. force stays null when the parameter is absent; it is not turned into
    // false here, and the delegate decides what null means. The documented 423 answer with the
    // folder's contents applies only to force=false. Its schema lives only in the OpenAPI
    // annotation: the Java type is the 204 body type, so a 423 body must still fit
    // ResponseEntity<DeleteTree204Response>.
    return getDelegate().deleteTreeForced(savedExplorationFolderID, lang, frontendDataVersion, database, sessionId, force);
  }


  /**
   * Get Tree folders. 
   *
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @return OK (status code 200)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "getTreeFolders",
      summary = "Get Tree folders.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = GetTreeFolders200Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.GET,
      value = "/tree/folders",
      produces = { "application/json"}
  )
  default ResponseEntity<GetTreeFolders200Response> getTreeFolders(
      @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
  ) {
    // Read-only listing. The optional parameters are forwarded as they arrive, null when absent.
    return getDelegate().getTreeFolders(lang, frontendDataVersion, database, sessionId);
  }


  /**
   * Get all saved explorations. 
   *
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @return OK (status code 200)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "getTrees",
      summary = "Get all saved explorations.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = GetTrees200Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.GET,
      value = "/tree",
      produces = { "application/json"}
  )
  default ResponseEntity<GetTrees200Response> getTrees(
      @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId
  ) {
    // GET /tree lists saved explorations. A POST to the same path goes to saveTree instead.
    return getDelegate().getTrees(lang, frontendDataVersion, database, sessionId);
  }


  /**
   * Create a new saved exploration. 
   *
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @param saveTreeRequest  (optional)
   * @return (Created): done (status code 201)
   *         or (Conflict): name of the saved exploration already in use (status code 409)
   *         or If the saved exploration has been already deleted.  (status code 410)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "saveTree",
      summary = "Create a new saved exploration.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "201", description = "(Created): done", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree201Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "409", description = "(Conflict): name of the saved exploration already in use", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree409Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "410", description = "If the saved exploration has been already deleted. ", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree410Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/tree",
      produces = { "application/json"},
      consumes = { "application/json" }
  )
  default ResponseEntity<SaveTree201Response> saveTree(
      @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
          @Parameter(name = "SaveTreeRequest", description = "") @Valid @RequestBody(required = false) @Nullable SaveTreeRequest saveTreeRequest
  ) {
    // The body is optional (required = false). A request without one reaches the delegate with
    // saveTreeRequest null, and only a present body is validated. Because of consumes, a request
    // whose Content-Type is not JSON is rejected with 415 before reaching this method. The
    // documented 409 and 410 answers must come from the delegate; this method only forwards.
    return getDelegate().saveTree(lang, frontendDataVersion, database, sessionId, saveTreeRequest);
  }


  /**
   * Create a new saved exploration folder. 
   *
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @param folderRequestDTO  (optional)
   * @return (Created): done (status code 201)
   *         or (Conflict): name of the saved exploration folder already in use (status code 409)
   *         or If the parent saved exploration folder no longer exists  (status code 410)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "saveTreeFolder",
      summary = "Create a new saved exploration folder.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "201", description = "(Created): done", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTreeFolder201Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "409", description = "(Conflict): name of the saved exploration folder already in use", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree409Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "410", description = "If the parent saved exploration folder no longer exists ", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTreeFolder410Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/tree/folders",
      produces = { "application/json"},
      consumes = { "application/json" }
  )
  default ResponseEntity<SaveTreeFolder201Response> saveTreeFolder(
      @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
          @Parameter(name = "FolderRequestDTO", description = "") @Valid @RequestBody(required = false) @Nullable FolderRequestDTO folderRequestDTO
  ) {
    // As with saveTree, the body may be null and must be JSON when present. The documented 409
    // answer reuses the SaveTree409Response schema rather than a folder-specific one.
    return getDelegate().saveTreeFolder(lang, frontendDataVersion, database, sessionId, folderRequestDTO);
  }


  /**
   * Update an existing saved exploration. 
   *
   * @param savedExplorationID  (required)
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @param savedExplorationDTO  (optional)
   * @return OK (status code 200)
   *         or If the saved exploration has been already deleted.  (status code 410)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "updateTree",
      summary = "Update an existing saved exploration.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree201Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "410", description = "If the saved exploration has been already deleted. ", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTree410Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/tree/{savedExplorationID}",
      produces = { "application/json"},
      consumes = { "application/json" }
  )
  default ResponseEntity<SaveTree201Response> updateTree(
      @Parameter(name = "savedExplorationID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("savedExplorationID") String savedExplorationID,
          @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
          @Parameter(name = "SavedExplorationDTO", description = "") @Valid @RequestBody(required = false) @Nullable SavedExplorationDTO savedExplorationDTO
  ) {
    // Updates use POST on the item path, not PUT. The 200 answer reuses SaveTree201Response, the
    // same type as saveTree's 201. The ID comes from the path, and nothing here compares it with
    // any ID inside the body.
    return getDelegate().updateTree(savedExplorationID, lang, frontendDataVersion, database, sessionId, savedExplorationDTO);
  }


  /**
   * Update an existing saved exploration folder. 
   *
   * @param savedExplorationFolderID  (required)
   * @param lang  (optional)
   * @param frontendDataVersion last data version seen by frontend. Used to deduct if the frontend has to refresh. (optional)
   * @param database  (optional)
   * @param sessionId Id identifying one session. Used in all non session paths (optional)
   * @param folderRequestDTO  (optional)
   * @return OK (status code 200)
   *         or If the saved exploration folder has been already deleted.  (status code 410)
   */
  @io.swagger.v3.oas.annotations.Operation(
      operationId = "updateTreeFolder",
      summary = "Update an existing saved exploration folder.",
      tags = { "Exploration" },
      responses = {
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "OK", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = SaveTreeFolder201Response.class))
      }),
          @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "410", description = "If the saved exploration folder has been already deleted. ", content = {
          @io.swagger.v3.oas.annotations.media.Content(mediaType = "application/json", schema = @Schema(implementation = UpdateTreeFolder410Response.class))
      })
      }
  )
  @RequestMapping(
      method = RequestMethod.POST,
      value = "/tree/folders/{savedExplorationFolderID}",
      produces = { "application/json"},
      consumes = { "application/json" }
  )
  default ResponseEntity<SaveTreeFolder201Response> updateTreeFolder(
      @Parameter(name = "savedExplorationFolderID", description = "", required = true, in = ParameterIn.PATH) @PathVariable("savedExplorationFolderID") String savedExplorationFolderID,
          @Parameter(name = "lang", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "lang", required = false) @Nullable String lang,
          @Parameter(name = "frontendDataVersion", description = "last data version seen by frontend. Used to deduct if the frontend has to refresh.", in = ParameterIn.QUERY) @Valid @RequestParam(value = "frontendDataVersion", required = false) @Nullable String frontendDataVersion,
          @Parameter(name = "database", description = "", in = ParameterIn.QUERY) @Valid @RequestParam(value = "database", required = false) @Nullable String database,
          @Parameter(name = "sessionId", description = "Id identifying one session. Used in all non session paths", in = ParameterIn.QUERY) @Valid @RequestParam(value = "sessionId", required = false) @Nullable String sessionId,
          @Parameter(name = "FolderRequestDTO", description = "") @Valid @RequestBody(required = false) @Nullable FolderRequestDTO folderRequestDTO
  ) {
    // This mirrors updateTree for folders: POST on the item path, an optional body, and a 200
    // answer typed as saveTreeFolder's SaveTreeFolder201Response.
    return getDelegate().updateTreeFolder(savedExplorationFolderID, lang, frontendDataVersion, database, sessionId, folderRequestDTO);
  }

}
