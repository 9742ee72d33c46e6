/*
 * Declares factory methods through which server code obtains typed action objects. Each is built
 * from model values such as definitions, identifiers, dossiers, dossier queries, saved queries,
 * folders and custom category views, and implementations decide how each object is created.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.CategoryContext;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.query.QueryNode;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.request.DossierQuery;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;

import javax.annotation.Nullable;

public interface ActionProvider {
    InitAction getTreeStateAction();

    TraversalRangeAction getTraversalRange(CategoryContext category, long depth);

    HistogramsAction getDossierQueryAction(Definition definition);

    ObjectCountAction getDossierPropertyAction(Definition definition);

    ExpansionAction getExpansionAction();

    InfoAction getSessionAction();

    LicenseAction getExplorationAction();

    DossierFilterAction getDossierFilterAction(Definition definition);

    /**
     * Takes the definition plus a long id; the same Definition parameter also drives the
     * histogram, object-count and filter variants above.
     */
    DossierNodeAction getDossierNodeAction(Definition definition, long id);

    NodeAction getNodeFilterAction(Identifier source, TreeLookup lookup, long iteration);

    ObjectDossierAction getSelectionAction(Identifier node, CategoryClause categoryClause);

    ExpansionOptionsAction getNodeAction(Identifier source);

    /**
     * Combines the source identifier, a top relation, a direction, a category context and a long
     * id into one relation action.
     */
    RelationAction getRelationAction(Identifier source, TopRelation relation, Direction dir, CategoryContext category, long id);

    NodeDetailsAction getDossierExplorationAction(Dossier explorationFilter);

    /**
     * Returns the same ResultAction type as getRelationResultAction, but is built from a Dossier
     * rather than a DossierQuery.
     */
    ResultAction getExplorationResultAction(Dossier explorationFilter);

    ExplorationStateAction getExplorationStateAction(Dossier explorationFilter);

    RelationDetailsAction getRelationDetailsAction(DossierQuery explorationFilter);

    ResultAction getRelationResultAction(DossierQuery explorationFilter);

    QueryAction getRelationStateAction(DossierQuery explorationFilter);

    SavedQueryAction getSavedQueryAction(QueryNode savedQuery);

    SavedQueryResultAction getSavedQueryResultAction(QueryNode savedQuery);

    /**
     * Takes a long version alongside the query node and the definition.
     */
    QueryResultAction getQueryResult(QueryNode query, Definition definition, long version);

    /**
     * This no-argument overload returns a ListSavedExplorationsAction, while the overload below
     * returns a SavedExplorationAction.
     */
    ListSavedExplorationsAction getSavedExplorationAction();

    SavedExplorationAction getSavedExplorationAction(SavedExplorationDTO saved, @Nullable Identifier id, SaveOption... opts);

    SavedExplorationStateAction getSavedExplorationState(SavedExplorationDTO toDto);

    /**
     * Returns the same SavedExplorationStateAction type as getSavedExplorationState, also from a
     * SavedExplorationDTO.
     */
    SavedExplorationStateAction deleteSavedExploration(SavedExplorationDTO q);

    FolderListAction getFolderAction();

    FolderStateAction getFolderState(FolderDTO folder);

    FolderAction getFolderDetails(FolderDTO folder);

    NodeStatusAction getNodeStatus(Identifier node, boolean setOutdated);

    NodeInfoAction getNodeDetails(Identifier identifier);

    /**
     * The trailing CreateCustomCategoryOption values are varargs, so a call may supply none of
     * them.
     */
    CreateActionFactory getSessionExecutor(CustomCategoryView dtoView, CreateCustomCategoryOption... skipRebuild);

    NodeChildrenAction getNodeChildren(Identifier identifier, boolean skipRelationPaths);

    CustomCategoryAction getSessionState(CustomCategoryView view, boolean includingSessionInformation);

    UpdateCustomCategoryAction getSessionInfo(CustomCategoryView customCategoryView);

    /**
     * keepExistingConnections is passed as a flag next to the two endpoint identifiers, a label
     * and a description.
     */
    ReplaceCustomCategoryAction getLinkAction(Identifier fromNode, Identifier toNode, String label, String description, boolean keepExistingConnections);

    ConfigurationAction getConfiguration();

    CacheAction getCache();

    MetricsAction getMetrics();

    ReloadAnswerAction getCompactView(boolean skipDetection);

    /**
     * Unlike most methods here, it returns a StreamResultSupplier rather than an action type.
     */
    StreamResultSupplier getExplorationHistory(Dossier q);

    RelationHistoryAction getRelationHistory(DossierQuery explorationFilter);

    SessionAction getDossierStatus();

    SessionQueryAction getDossierSession();

    ConnectionStatusAction getConnectionStatus();

    VoidAction getDossierInfo();
}
