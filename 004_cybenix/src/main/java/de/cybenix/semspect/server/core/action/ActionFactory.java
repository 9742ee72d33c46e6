/*
 * Separates route handling from action construction: a caller picks the method for its route and
 * runs the Action it gets back, whose result type the wildcard leaves open. Node routes take the
 * client's tree state together with a node id. Detail routes add language, paging, sort field,
 * sort order and filters, and their CSV and query variants also take the selected field ids.
 * Category and object routes build their node from a single id instead of a tree state.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Creates the action of each route for the user context of one request. The arguments are the
 * route's inputs as the REST layer passes them (identifiers already decoded); resolving them
 * against the data is the action's work. A request calls exactly one of these methods, inside its
 * transaction (see ResultRequest).
 */
public interface ActionFactory {

    // exploration start and general information

    Action<?> createInitAction();

    /**
     * In DefaultActionFactory this wraps the info action with the license and usage data.
     */
    Action<?> createInfoAction();

    Action<?> createLicenseAction();

    /**
     * Like init and license, the default implementation builds this without a session check.
     */
    Action<?> createBackendVersionAction();

    // categories

    Action<?> createCategoriesAction();

    /**
     * In DefaultActionFactory, maxObjects is passed unchanged to the action that loads the node.
     */
    Action<?> createStartWithCategoryAction(String categoryId, long maxObjects);

    Action<?> createCategoryExpansionOptionsAction(String categoryId);

    Action<?> createCategoryHistogramsAction(String categoryId);

    /**
     * These category routes take no tree state; the node is built from the category id alone.
     */
    Action<?> createCategoryObjectCountAction(String categoryId);

    // nodes of the exploration tree

    Action<?> createExpandNodeAction(String nodeId, String relationId, String direction, String categoryId,
                                     TreeStateNodeDTO state, long maxObjects);

    /**
     * Takes no relation or direction; in DefaultActionFactory the node is expanded onto itself
     * from the given state.
     */
    Action<?> createUpdateNodeAction(String nodeId, TreeStateNodeDTO state, long maxObjects);

    /**
     * limit comes before offset here; sort may be null, and order arrives as a plain string.
     */
    Action<?> createNodeDetailsAction(String nodeId, String language, long limit, long offset, @Nullable String sort,
                                      String order, TreeStateNodeDTO state, List<AbstractFilterDTO> filters);

    /**
     * Same inputs as the details route plus the selected field ids; the default implementation
     * checks the CSV export allowance here.
     */
    Action<?> createNodeDetailsCsvAction(String nodeId, String language, long limit, long offset, @Nullable String sort,
                                         String order, List<String> selectedFieldIds, TreeStateNodeDTO state,
                                         List<AbstractFilterDTO> filters);

    /**
     * Returns an action that builds the query for the details view rather than fetching its rows;
     * the inputs match the CSV variant.
     */
    Action<?> createNodeDetailsQueryAction(String nodeId, String language, long limit, long offset, @Nullable String sort,
                                           String order, List<String> selectedFieldIds, TreeStateNodeDTO state,
                                           List<AbstractFilterDTO> filters);

    Action<?> createExpansionOptionsAction(String nodeId, TreeStateNodeDTO state);

    Action<?> createHistogramsAction(String nodeId, TreeStateNodeDTO state);

    Action<?> createObjectCountAction(String nodeId, TreeStateNodeDTO state);

    /**
     * Unlike the details-query route, this takes no language, paging, sort or filters.
     */
    Action<?> createQueryAction(String nodeId, TreeStateNodeDTO state);

    /**
     * In DefaultActionFactory the described node may also map to an object.
     */
    Action<?> createDescriptionAction(String nodeId, TreeStateNodeDTO state);

    // objects

    Action<?> createObjectDossierAction(String objectId, List<List<String>> categoryIds);

    /**
     * Takes no tree state: the default implementation builds a node holding only this object.
     */
    Action<?> createObjectExpansionOptionsAction(String objectId);

    /**
     * The object counterpart of createExpandNodeAction; it starts from one object rather than a
     * node in a tree state.
     */
    Action<?> createExpandObjectAction(String objectId, String relationId, String direction, String categoryId,
                                       long maxObjects);

    // relation (connection) details

    Action<?> createConnectionDetailsAction(String nodeId, String language, long limit, long offset,
                                            @Nullable String sort, String order, TreeStateNodeDTO state,
                                            List<AbstractFilterDTO> filters);

    /**
     * Same inputs as the node CSV route, applied to a connection's details.
     */
    Action<?> createConnectionDetailsCsvAction(String nodeId, String language, long limit, long offset,
                                               @Nullable String sort, String order, List<String> selectedFieldIds,
                                               TreeStateNodeDTO state, List<AbstractFilterDTO> filters);

    Action<?> createConnectionDetailsQueryAction(String nodeId, String language, long limit, long offset,
                                                 @Nullable String sort, String order, List<String> selectedFieldIds,
                                                 TreeStateNodeDTO state, List<AbstractFilterDTO> filters);

    // identifiers

    Action<?> createFullIdentifierAction(String identifier);

    /**
     * Unlike createFullIdentifierAction, the default implementation renders the identifier, either
     * as a redirect or as decoded bytes.
     */
    Action<?> createRenderedIdentifierAction(String identifier);

    // saved explorations and their folders

    Action<?> createListSavedExplorationsAction();

    /**
     * folderId may be null; the default implementation then saves into the root folder.
     */
    Action<?> createSaveExplorationAction(TreeStateNodeDTO state, String label, String description,
                                          @Nullable String folderId);

    /**
     * The id selects the stored exploration; no folder is passed.
     */
    Action<?> createUpdateExplorationAction(String id, String label, String description, TreeStateNodeDTO state);

    Action<?> createDeleteExplorationAction(String id);

    Action<?> createListFoldersAction();

    Action<?> createCreateFolderAction(FolderDTO folder);

    Action<?> createUpdateFolderAction(FolderDTO folder);

    /**
     * recursive reaches the deletion action unchanged in the default implementation.
     */
    Action<?> createDeleteFolderAction(String id, boolean recursive);

    // paths (custom categories)

    Action<?> createListPathsAction();

    Action<?> createSavePathAction(CustomCategoryDefinitionDTO path);

    Action<?> createRenamePathAction(CustomCategoryDefinitionDTO path);

    /**
     * force is passed to the deletion of the stored path; the default implementation deletes the
     * path and then saves it again.
     */
    Action<?> createUpdatePathAction(CustomCategoryDefinitionDTO path, boolean force);

    Action<?> createDeletePathAction(String id, boolean force);

    // user data, reload and sessions

    Action<?> createDeleteUserDataAction();

    /**
     * force is passed to the reload action unchanged.
     */
    Action<?> createReloadAction(boolean force);

    Action<?> createReloadConfigAction();

    /**
     * The session routes take no arguments; the default implementation reads the session id from
     * the request context.
     */
    Action<?> createOpenSessionAction();

    Action<?> createRefreshSessionAction();

    Action<?> createCloseSessionAction();
}
