/*
 * Stores and manages saved explorations and the folders that hold them. All eight methods follow
 * one pattern: record an audit event under their own route name, build an identical context, call
 * one RequestExecutor2 method, and let a response mapper produce the ResponseEntity, with the
 * mapper's type reference fixing the body type. Saves and updates of explorations convert the
 * request's tree state to TreeStateNodeDTO and pass it through normalize. Folder creates and
 * updates copy the request body into a new FolderDTO, turning a null element list into an empty
 * one.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.api.TreeApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.model.DeleteTree204Response;
import de.cybenix.semspect.server.view.rest.model.FolderRequestDTO;
import de.cybenix.semspect.server.view.rest.model.GetTreeFolders200Response;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeFolder201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeRequest;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * Saved explorations and their folders. Every context takes the language as its first argument,
 * with null turned into "", and uses the default category config.
 */
@Controller
public class SavedExplorationController implements TreeApiDelegate {

    @Autowired
    RequestExecutor2 requestExecutor;

    @Autowired
    BaseConverter jsonConverter;

    /**
     * Gets the route name and database before any other work in each method, so calls that fail
     * later are still recorded.
     */
    @Autowired
    ContextEventListener auditService;

    /**
     * Lists saved explorations. objectResponse with treesReference sets the GetTrees200Response
     * body type.
     */
    @Override
    public ResponseEntity<GetTrees200Response> getTrees(String lang, String frontendDataVersion, String database, String sessionId) {
        auditService.notifyEvent(RouteName.GET_SAVED_EXPLORATIONS, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.treesReference))
                .getSavedExplorations().toResponseEntity();
    }

    /**
     * Deletes one exploration by entityId. deleteTreeForced uses the same deleteTreeReference, but
     * here the result goes through dataWrapperResponse instead of objectResponse.
     */
    @Override
    public ResponseEntity<DeleteTree204Response> deleteTree(String entityId, String lang, String frontendDataVersion, String database, String sessionId) {
        auditService.notifyEvent(RouteName.DELETE_SAVED_EXPLORATION, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.dataWrapperResponse(jsonConverter, ResponseHelpers.deleteTreeReference))
                .deleteSavedExploration(entityId).toResponseEntity();
    }

    /**
     * Creates a new exploration from the request's state, label, description and folder id. Unlike
     * updateTree, no entity id is passed.
     */
    @Override
    public ResponseEntity<SaveTree201Response> saveTree(String lang, String frontendDataVersion, String database, String sessionId, SaveTreeRequest saveTreeRequest) {
        auditService.notifyEvent(RouteName.SAVE_SAVED_EXPLORATION, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        // Only the state is converted and normalized. Label, description and folderId are passed
        // as received, so null values reach the executor unchanged.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.saveTree201Reference))
                .saveExploration(ResponseHelpers.normalize(jsonConverter.convert(saveTreeRequest.getState(), TreeStateNodeDTO.class)),
                        saveTreeRequest.getLabel(), saveTreeRequest.getDescription(), saveTreeRequest.getFolderId()).toResponseEntity();
    }

    /**
     * Updates the exploration named by entityId from a SavedExplorationDTO body and returns the
     * same SaveTree201Response type as saveTree. Its arguments come in a different order from
     * saveExploration: id, label, description, then state. No folder id is sent.
     */
    @Override
    public ResponseEntity<SaveTree201Response> updateTree(String entityId, String lang, String frontendDataVersion, String database, String sessionId, SavedExplorationDTO savedExplorationDTO) {
        auditService.notifyEvent(RouteName.UPDATE_SAVED_EXPLORATION, database);
        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.saveTree201Reference))
                .updateExploration(entityId,
                        savedExplorationDTO.getLabel(),
                        savedExplorationDTO.getDescription(),
                        ResponseHelpers.normalize(jsonConverter.convert(savedExplorationDTO.getState(), TreeStateNodeDTO.class))).toResponseEntity();
    }

    /**
     * Lists the exploration folders. The body type comes from treeFoldersReference.
     */
    @Override
    public ResponseEntity<GetTreeFolders200Response> getTreeFolders(String lang, String frontendDataVersion, String database, String sessionId) {
        auditService.notifyEvent(RouteName.GET_SAVED_EXPLORATIONS_FOLDERS, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.treeFoldersReference))
                .getExplorationFolders().toResponseEntity();
    }

    /**
     * Creates a folder from the label, parent id and element list. The FolderDTO setters chain, so
     * the DTO is built in one expression inside the executor call.
     */
    @Override
    public ResponseEntity<SaveTreeFolder201Response> saveTreeFolder(String lang, String frontendDataVersion, String database, String sessionId, FolderRequestDTO folderRequestDTO) {
        auditService.notifyEvent(RouteName.CREATE_SAVED_EXPLORATIONS_FOLDER, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        // No id is set on the new FolderDTO, whereas updateTreeFolder sets entityId. A null
        // element list becomes an empty list, so a body with only a label yields a folder DTO with
        // no elements.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.saveTreeFolderReference))
                .createFolder(new FolderDTO()
                        .setLabel(folderRequestDTO.getLabel())
                        .setParentId(folderRequestDTO.getParentId())
                        .setElements(ApiUtils.nullToEmptyList(folderRequestDTO.getElements()))).toResponseEntity();

    }

    /**
     * Replaces a folder's label, parent and elements. The id is taken from entityId rather than
     * from the request body.
     */
    @Override
    public ResponseEntity<SaveTreeFolder201Response> updateTreeFolder(String entityId, String lang, String frontendDataVersion, String database, String sessionId, FolderRequestDTO folderRequestDTO) {
        auditService.notifyEvent(RouteName.UPDATE_SAVED_EXPLORATIONS_FOLDER, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.saveTreeFolderReference))
                .updateFolder(new FolderDTO()
                        .setId(entityId)
                        .setLabel(folderRequestDTO.getLabel())
                        .setParentId(folderRequestDTO.getParentId())
                        .setElements(ApiUtils.nullToEmptyList(folderRequestDTO.getElements()))).toResponseEntity();
    }

    /**
     * Deletes the folder entityId: the route is DELETE_SAVED_EXPLORATIONS_FOLDER and the executor
     * call is deleteFolder. isTrue turns force into the flag that deleteFolder receives.
     */
    @Override
    public ResponseEntity<DeleteTree204Response> deleteTreeForced(String entityId, String lang, String frontendDataVersion, String database, String sessionId, Boolean force) {
        auditService.notifyEvent(RouteName.DELETE_SAVED_EXPLORATIONS_FOLDER, database);

        var params = ContextFactory.create(
                ApiUtils.nullToEmpty(lang), Collections.emptyList(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        // The body type comes from deleteTreeReference, the same reference deleteTree uses when
        // deleting an exploration.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.deleteTreeReference))
                .deleteFolder(entityId, ApiUtils.isTrue(force)).toResponseEntity();
    }
}
