/*
 * Wraps another ActionFactory. For some methods it first calls checkSession on the InfoService of
 * the current ServiceTransaction and then delegates with the same arguments; the other methods
 * delegate directly. The session check runs before the delegate is touched, so the delegate's own
 * access checks, auditing and construction only happen once checkSession returns. Callbacks that
 * ActionFactoryImpl hands to its actions point back at that inner factory, so the follow-up
 * actions they create do not pass through this wrapper.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.instance.ServiceTransaction;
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
import de.cybenix.semspect.server.core.service.info.InfoService;

import java.util.function.Supplier;

public class GuardedActionFactory implements ActionFactory
{

	private final ActionFactory delegate;
	/**
	 * Resolves the InfoService again on each get(), through the transaction given to wrap.
	 */
	private final Supplier<InfoService> sessionSupplier;

	GuardedActionFactory(final ActionFactory delegate, final Supplier<InfoService> sessionSupplier) {
		this.delegate = delegate;
		this.sessionSupplier = sessionSupplier;
	}

	/**
	 * The public way to build this wrapper, since the constructor is package-private.
	 */
	public static GuardedActionFactory wrap(final ActionFactory delegate, final ServiceTransaction services) {
		return new GuardedActionFactory(delegate, () -> services.getResult().getInfoService());
	}

	private void ensureSession() {
		// Every guarded method calls this before it delegates.
		sessionSupplier.get().checkSession();
	}

	@Override
	public UserAction newUserAction() {
		// Delegates directly with no session check.
		return delegate.newUserAction();
	}

	@Override
	public QueryAction2 newQueryAction(final CategoryScope category, final long startIndex) {
		// The session check comes before the delegate's checkAccess and audit.
		ensureSession();
		return delegate.newQueryAction(category, startIndex);
	}

	@Override
	public NodeAction newNodeAction(final ConceptRef node) {
		ensureSession();
		return delegate.newNodeAction(node);
	}

	@Override
	public NodeInfoAction newNodeInfoAction(final ConceptRef node) {
		ensureSession();
		return delegate.newNodeInfoAction(node);
	}

	@Override
	public CategoryForestAction newSearchAction() {
		// No session check here, although ActionFactoryImpl still runs checkAccess and the audit
		// for this action.
		return delegate.newSearchAction();
	}

	@Override
	public DossierAction newDossierAction() {
		// Delegates directly; the dossier action's version supplier is also served by the inner
		// factory.
		return delegate.newDossierAction();
	}

	@Override
	public CacheAction newCacheAction() {
		// Delegates directly, like the inner factory's unchecked cache action.
		return delegate.newCacheAction();
	}

	@Override
	public NodeViewAction newNodeViewAction(final ConceptRef node) {
		ensureSession();
		return delegate.newNodeViewAction(node);
	}

	@Override
	public NodePageAction newNodePageAction(final ConceptRef node, final long startIndex) {
		ensureSession();
		return delegate.newNodePageAction(node, startIndex);
	}

	@Override
	public RelationAction newRelationAction(final Category category, final RelationType relation, final long startIndex) {
		ensureSession();
		return delegate.newRelationAction(category, relation, startIndex);
	}

	@Override
	public CategoryAction newCategoryAction(final Category category, final CategoryRef successor) {
		ensureSession();
		return delegate.newCategoryAction(category, successor);
	}

	@Override
	public ProjectionAction newProjectionAction(final Category category) {
		ensureSession();
		return delegate.newProjectionAction(category);
	}

	@Override
	public ExplorationAction newExplorationAction(final Category source, final Relation relation, final Direction direction, final CategoryScope target,
			final long startId) {
		ensureSession();
		return delegate.newExplorationAction(source, relation, direction, target, startId);
	}

	@Override
	public DossierEntryAction newDossierEntryAction(final DossierEntry newDeoassier) {
		ensureSession();
		return delegate.newDossierEntryAction(newDeoassier);
	}

	@Override
	public CsvAction newDossierEntryExportAction(final DossierEntry oassier) {
		// Guarded like the entry action; the delegate then runs its own CSV access and limit
		// handling.
		ensureSession();
		return delegate.newDossierEntryExportAction(oassier);
	}

	@Override
	public DossierEntryStatusAction newDossierEntryStatusAction(final DossierEntry dossier) {
		// The status actions delegate directly, while the matching entry and text actions are
		// guarded.
		return delegate.newDossierEntryStatusAction(dossier);
	}

	@Override
	public ConnectionDetailsAction newDossierTextAction(final DossierText description) {
		ensureSession();
		return delegate.newDossierTextAction(description);
	}

	@Override
	public CsvAction newDossierTextExportAction(final DossierText dossier) {
		ensureSession();
		return delegate.newDossierTextExportAction(dossier);
	}

	@Override
	public QueryAction newDossierTextStatusAction(final DossierText dossier) {
		return delegate.newDossierTextStatusAction(dossier);
	}

	@Override
	public QueryDisplayAction newQueryDisplayAction(final QueryRef query) {
		// Query display and query edit pass straight through, but the delegate still audits them.
		return delegate.newQueryDisplayAction(query);
	}

	@Override
	public NodeTreeDescriptionAction newQueryEditAction(final QueryRef query) {
		return delegate.newQueryEditAction(query);
	}

	@Override
	public SavedExplorationsAction newSavedExplorationsAction() {
		// The saved exploration methods from here to savedExplorationsFor all delegate directly.
		return delegate.newSavedExplorationsAction();
	}

	@Override
	public ExplorationCreateAction createExploration(final SavedExplorationDTO dto, final ExplorationOption... options) {
		return delegate.createExploration(dto, options);
	}

	@Override
	public ExplorationRestoreAction restoreExploration(final SavedExplorationDTO dto) {
		return delegate.restoreExploration(dto);
	}

	@Override
	public ExplorationRestoreAction restoreExplorationNoRollback(final SavedExplorationDTO dto) {
		return delegate.restoreExplorationNoRollback(dto);
	}

	@Override
	public SavedExplorationsForAction savedExplorationsFor(final Category selectedLevel) {
		return delegate.savedExplorationsFor(selectedLevel);
	}

	@Override
	public CustomCategoryAction newCustomCategoryAction(final CategoryDefinition part, final CustomCategoryOption... options) {
		ensureSession();
		return delegate.newCustomCategoryAction(part, options);
	}

	@Override
	public CustomCategoriesAction newCustomCategoriesAction(final Category selectedLevel, final boolean delete) {
		// Passes straight through, although newCustomCategoryAction above is guarded.
		return delegate.newCustomCategoriesAction(selectedLevel, delete);
	}

	@Override
	public CategoryEditAction newCategoryEditAction(final CategoryDefinition ccc, final boolean goUp) {
		ensureSession();
		return delegate.newCategoryEditAction(ccc, goUp);
	}

	@Override
	public CategoryDeleteAction newCategoryDeleteAction(final CategoryDefinition ccc) {
		// Delegation without a session check, while newCategoryEditAction is guarded.
		return delegate.newCategoryDeleteAction(ccc);
	}

	@Override
	public CategoryLinkAction newCategoryLinkAction(final Category source, final Category target, final String name, final String reverseName,
			final boolean goDown) {
		ensureSession();
		return delegate.newCategoryLinkAction(source, target, name, reverseName, goDown);
	}

	@Override
	public PathAction newPathAction(final QueryRef queryRef, final ConceptRef node, final long startIndex) {
		ensureSession();
		return delegate.newPathAction(queryRef, node, startIndex);
	}

	@Override
	public CustomCategoryListAction newCategoryListAction() {
		return delegate.newCategoryListAction();
	}

	@Override
	public UserDataDeleteAction newUserDataDeleteAction() {
		// The user data delete action relies on the delegate's checkAccess and has no session
		// check here.
		return delegate.newUserDataDeleteAction();
	}

	@Override
	public VersionAction newVersionAction() {
		// Version and login state actions delegate directly.
		return delegate.newVersionAction();
	}

	@Override
	public LoginStateAction newLoginStateAction(final boolean insideSession) {
		return delegate.newLoginStateAction(insideSession);
	}

	@Override
	public DossierEntryListAction newDossierEntryListAction(final DossierEntry dossier) {
		// The list actions pass through, just as the inner factory builds them without checks.
		return delegate.newDossierEntryListAction(dossier);
	}

	@Override
	public DossierStreamAction newDossierTextListAction(final DossierText dossierDescription) {
		return delegate.newDossierTextListAction(dossierDescription);
	}

	@Override
	public UserListAction newUserListAction() {
		// The user list, admin and account actions rely on the delegate's requireSessionMode
		// instead of a session check here.
		return delegate.newUserListAction();
	}

	@Override
	public AdminAction newAdminAction() {
		return delegate.newAdminAction();
	}

	@Override
	public AccountAction newAccountAction() {
		return delegate.newAccountAction();
	}

	@Override
	public HealthAction newHealthAction() {
		// The health action delegates directly.
		return delegate.newHealthAction();
	}

}
