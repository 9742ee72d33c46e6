/*
 * Declares one factory method per server action. Each method takes the model values the action
 * works on, such as categories, concept and query references, dossier items, saved explorations
 * and paging start positions, and returns an action object ready to use. ActionFactoryImpl builds
 * these actions with their services, access checks and auditing. GuardedActionFactory wraps any
 * implementation and adds a session check in front of some methods. The implementation also hands
 * several of these methods to other actions as callbacks, so an action can create its follow-up
 * actions.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.CategoryScope;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.category.CategoryRef;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.dossier.description.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.description.DossierText;
import de.cybenix.semspect.server.core.model.reference.ConceptRef;
import de.cybenix.semspect.server.core.model.reference.QueryRef;
import de.cybenix.semspect.server.core.model.relation.RelationType;

public interface ActionFactory
{

	UserAction newUserAction();
	
	/**
	 * In ActionFactoryImpl this start position goes to QueryAction2Impl together with callbacks
	 * that create node and node view actions.
	 */
	QueryAction2 newQueryAction(CategoryScope category, long startIndex);
	
	NodeAction newNodeAction(ConceptRef node);

	NodeInfoAction newNodeInfoAction(ConceptRef node);

	CategoryForestAction newSearchAction();

	DossierAction newDossierAction();

	CacheAction newCacheAction();
	
	NodeViewAction newNodeViewAction(ConceptRef node);
	
	/**
	 * The implementation passes this same method to the page action, so each page can create the
	 * action for another start index.
	 */
	NodePageAction newNodePageAction(ConceptRef node, long startIndex);
	
	RelationAction newRelationAction(Category category, RelationType relation, long startIndex);
	
	CategoryAction newCategoryAction(Category category, CategoryRef successor);
	
	ProjectionAction newProjectionAction(Category category);
	
	ExplorationAction newExplorationAction(Category source, Relation relation, Direction direction, 
			CategoryScope target, long startId);

	/**
	 * ActionFactoryImpl gives the created action a callback to newDossierEntryListAction.
	 */
	DossierEntryAction newDossierEntryAction(DossierEntry newDeoassier);

	CsvAction newDossierEntryExportAction(DossierEntry oassier);

	DossierEntryStatusAction newDossierEntryStatusAction(DossierEntry dossier);

	ConnectionDetailsAction newDossierTextAction(DossierText description);

	CsvAction newDossierTextExportAction(DossierText dossier);

	QueryAction newDossierTextStatusAction(DossierText dossier);
	
	QueryDisplayAction newQueryDisplayAction(QueryRef query);
	
	NodeTreeDescriptionAction newQueryEditAction(QueryRef query);

	SavedExplorationsAction newSavedExplorationsAction();

	/**
	 * The options are forwarded unchanged to the created action.
	 */
	ExplorationCreateAction createExploration(SavedExplorationDTO sankey, ExplorationOption... options);

	ExplorationRestoreAction restoreExploration(SavedExplorationDTO dto);

	/**
	 * Same as restoreExploration, except that ActionFactoryImpl passes
	 * RollbackMode.DO_NOT_ROLLBACK_ON_FAILURE.
	 */
	ExplorationRestoreAction restoreExplorationNoRollback(SavedExplorationDTO dto);

	SavedExplorationsForAction savedExplorationsFor(Category selectedLevel);

	CustomCategoryAction newCustomCategoryAction(CategoryDefinition part, CustomCategoryOption... options);

	CustomCategoriesAction newCustomCategoriesAction(Category selectedLevel, boolean delete);

	CategoryEditAction newCategoryEditAction(CategoryDefinition ccc, boolean goUp);

	CategoryDeleteAction newCategoryDeleteAction(CategoryDefinition ccc);

	CategoryLinkAction newCategoryLinkAction(Category source, Category target, String name, String reverseName,
			boolean goDown);

	PathAction newPathAction(QueryRef queryRef, ConceptRef node, long startIndex);

	CustomCategoryListAction newCategoryListAction();

	UserDataDeleteAction newUserDataDeleteAction();

	/**
	 * ActionFactoryImpl also calls this method lazily inside newDossierAction to read the backend
	 * version DTO.
	 */
	VersionAction newVersionAction();

	/**
	 * The flag is handed unchanged to the login state action.
	 */
	LoginStateAction newLoginStateAction(boolean insideSession);

	/**
	 * This method and newDossierTextListAction serve as list callbacks for the entry, text and CSV
	 * export actions.
	 */
	DossierEntryListAction newDossierEntryListAction(DossierEntry dossier);

	DossierStreamAction newDossierTextListAction(DossierText dossierDescription);

	UserListAction newUserListAction();

	AdminAction newAdminAction();

	AccountAction newAccountAction();

	HealthAction newHealthAction();
	
}
