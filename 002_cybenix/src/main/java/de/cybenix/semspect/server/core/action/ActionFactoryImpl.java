/*
 * Builds each action with the services it needs and runs access checks and auditing before
 * creating most of them. Services come from a ServiceTransaction through suppliers, and each get()
 * resolves them anew. For most data actions the order is fixed: checkAccess, then an Auditor call,
 * then the constructor. The check looks at the current user's roles and at the license to decide
 * whether session mode must be on or off. An action receives its service objects as they resolve
 * when it is built, while the data version and the version DTO are handed over as suppliers that
 * are read later. Several actions also get method references back into this factory so they can
 * create follow-up actions.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.SessionRequiredException;
import de.cybenix.semspect.server.core.exception.UserMissingException;
import de.cybenix.semspect.server.core.instance.ActionContext;
import de.cybenix.semspect.server.core.instance.Route;
import de.cybenix.semspect.server.core.instance.ServiceProvider;
import de.cybenix.semspect.server.core.instance.ServiceTransaction;
import de.cybenix.semspect.server.core.instance.Services;
import de.cybenix.semspect.server.core.mapper.CoreServices;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.CategoryScope;
import de.cybenix.semspect.server.core.model.DataVersionIdentity;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.SessionIdentity;
import de.cybenix.semspect.server.core.model.category.CategoryRef;
import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.dossier.description.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.description.DossierItem;
import de.cybenix.semspect.server.core.model.dossier.description.DossierText;
import de.cybenix.semspect.server.core.model.reference.ConceptRef;
import de.cybenix.semspect.server.core.model.reference.QueryRef;
import de.cybenix.semspect.server.core.model.relation.RelationType;
import de.cybenix.semspect.server.core.service.access.AccessService;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkService;
import de.cybenix.semspect.server.core.service.data.category.CategoryService;
import de.cybenix.semspect.server.core.service.data.detail.CategoryDetailService;
import de.cybenix.semspect.server.core.service.data.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.data.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.service.data.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.data.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.data.dossier.DossierService;
import de.cybenix.semspect.server.core.service.data.tree.CategoryTreeService;
import de.cybenix.semspect.server.core.service.edit.EditService;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.info.InfoService;
import de.cybenix.semspect.server.core.license.LicenseService;
import de.cybenix.semspect.server.core.service.objects.ObjectService;
import de.cybenix.semspect.server.core.query.EntryQuery;
import de.cybenix.semspect.server.core.service.search.SearchService;
import de.cybenix.semspect.server.core.service.statistics.StatisticsService;
import de.cybenix.semspect.server.core.service.translation.MessageSource;
import de.cybenix.semspect.server.core.service.translation.ObjectFactory;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;

import org.tinylog.Logger;

/**
 * Factory for actions; each action is created with the services it needs.
 *
 */
public class ActionFactoryImpl implements ActionFactory
{

	/**
	 * Every supplier below and getBackendSettings reach their services through this transaction's
	 * getResult().
	 */
	private final ServiceTransaction services;
	/**
	 * Field initializers run before the constructor assigns services. This still works because a
	 * lambda from supplierOf reads the field only when get() is called, never while the object is
	 * being built.
	 */
	private final Supplier<ObjectFactory> sourceCache = supplierOf(Services::getTranslations);
	private final Supplier<MessageSource> transferFactory = supplierOf(ServiceProvider::getMessageSource);
	private final Supplier<CategoryService> graphReader = supplierOf(ActionContext::getCategoryService);
	private final Supplier<CategoryTreeService> graphWriter = supplierOf(ActionContext::getCategoryTreeService);
	private final Supplier<CategoryDetailService> queryExecutor = supplierOf(ServiceProvider::getCategoryDetailService);
	private final Supplier<EntryQuery> nodeResolver = supplierOf(ServiceProvider::getEntryQuery);
	private final Supplier<BookmarkService> pageLoader = supplierOf(ServiceProvider::getBookmarkService);
	private final Supplier<DossierDefinitionService> relationReader = supplierOf(ActionContext::getDossierDefinitionService);
	private final Supplier<DossierRepository> categoryReader = supplierOf(ActionContext::getDossierRepository);
	private final Supplier<DossierService> pathResolver = supplierOf(ServiceProvider::getDossierService);
	private final Supplier<DossierFieldService> linkResolver = supplierOf(ServiceProvider::getDossierFieldService);
	private final Supplier<ExportService> sessionStore = supplierOf(ActionContext::getExportService);
	private final Supplier<EditService> categoryStore = supplierOf(ActionContext::getEditService);
	private final Supplier<FilterService<?>> categoryIndex = supplierOf(ActionContext::getFilterService);
	private final Supplier<SearchService> eventSink = supplierOf(ServiceProvider::getSearchService);
	private final Supplier<LicenseService> settingsProvider = supplierOf(ServiceProvider::getLicenseService);
	private final Supplier<InfoService> sessionFactory = supplierOf(ServiceProvider::getInfoService);
	private final Supplier<ObjectService> exporter = supplierOf(ServiceProvider::getObjectService);
	private final Supplier<ExecutorService> executor = supplierOf(ServiceProvider::getExecutor);
	private final Supplier<StatisticsService> validator = supplierOf(ActionContext::getStatisticsService);
	/**
	 * Empty when there is no current user. checkAccess and getActiveUser read it, and each get()
	 * resolves it again.
	 */
	private final Supplier<Optional<SessionIdentity>> currentUser = supplierOf(ServiceProvider::getCurrentUser);
	private final Supplier<AccessService> auditLog = supplierOf(ServiceProvider::getAccessService);
	private final Supplier<DossierPresenter> relationMapper = supplierOf(ActionContext::getDossierPresenter);
	private final Supplier<Route> pathFactory = supplierOf(ServiceProvider::getRoute);

	/**
	 * Package-private; code outside the package builds instances through create.
	 */
	ActionFactoryImpl(final ServiceTransaction services) {
		this.services = services;
	}

	public static ActionFactoryImpl create(final ServiceTransaction services) {
		return new ActionFactoryImpl(services);
	}

	/**
	 * Nothing is resolved when the supplier is made. Each get() calls services.getResult() and
	 * then applies the accessor, so it returns whatever the transaction gives at that moment.
	 */
	private <T> Supplier<T> supplierOf(final Function<ServiceProvider, T> function) {
		return () -> function.apply(services.getResult());
	}

	/**
	 * The data version is read when the action calls the supplier, not when the action is built.
	 */
	private Supplier<DataVersionIdentity> sessionSupplier() {
		return () -> sessionFactory.get().getDataVersion();
	}

	@Override
	public UserAction newUserAction() {
		// Creates the action with no checkAccess and no audit, and hands it the whole transaction.
		return new UserActionImpl(services);
	}

	@Override
	public QueryAction2 newQueryAction(final CategoryScope category, final long startId) {
		// checkAccess runs before the audit, so a request it rejects throws before anything is
		// audited.
		checkAccess();
		newAuditor().audit();
		// The this:: callbacks let the query action create node and node view actions later. Those
		// calls run this class's checks and auditing again, but they bypass any factory that wraps
		// this one.
		return new QueryAction2Impl(queryExecutor.get(), pageLoader.get(), category, startId, executor.get(), graphReader.get(), this::newNodeViewAction, this::newNodeAction,
				this.getBackendSettings());
	}

	@Override
	public NodeAction newNodeAction(final ConceptRef node) {
		checkAccess();
		newAuditor().audit();
		return new NodeActionImpl(node, nodeResolver.get(), this.getBackendSettings());
	}

	@Override
	public NodeInfoAction newNodeInfoAction(final ConceptRef node) {
		checkAccess();
		newAuditor().audit();
		return new NodeInfoActionImpl(node, nodeResolver.get());
	}

	@Override
	public CategoryForestAction newSearchAction() {
		checkAccess();
		newAuditor().audit();
		return new CategoryForestActionImpl(graphReader.get(), this.getBackendSettings());
	}

	@Override
	public DossierAction newDossierAction() {
		checkAccess();
		newAuditor().audit();
		return new DossierActionImpl(
				new DossierActionCore(graphReader.get(), graphWriter.get(), transferFactory.get(), queryExecutor.get(), sessionFactory.get(),
						() -> (BackendVersionDTO) newVersionAction().getDto(), this.getBackendSettings()),
				auditLog.get(), settingsProvider.get());
	}

	@Override
	public CacheAction newCacheAction() {
		// The cache action is created with no access check and no audit.
		return new CacheActionImpl(settingsProvider.get());
	}

	@Override
	public NodeViewAction newNodeViewAction(final ConceptRef node) {
		checkAccess();
		newAuditor().audit();
		return new NodeViewActionImpl(node, nodeResolver.get(), this.getBackendSettings());
	}

	@Override
	public NodePageAction newNodePageAction(final ConceptRef node, final long startIndex) {
		checkAccess();
		newAuditor().audit();
		// Because the page action gets this method as its own callback, every further page repeats
		// checkAccess and the audit.
		return new NodePageActionImpl(node, startIndex, pageLoader.get(), executor.get(), this::newNodePageAction);
	}

	@Override
	public RelationAction newRelationAction(final Category category, final RelationType relation, final long startIndex) {
		checkAccess();
		newAuditor().audit();
		// The relation action gets callbacks for further relation pages, for projections, and for
		// node and node view actions.
		return new RelationActionImpl(category, relation, pageLoader.get(), startIndex, executor.get(), nodeResolver.get(), eventSink.get(), this::newRelationAction, this::newProjectionAction,
				this::newNodeAction, this::newNodeViewAction, this.getBackendSettings());
	}

	@Override
	public CategoryAction newCategoryAction(final Category category, final CategoryRef successor) {
		checkAccess();
		newAuditor().audit();
		return new CategoryActionImpl(category, successor, queryExecutor.get(), pathResolver.get(), sourceCache.get(), eventSink.get(), this.getBackendSettings());
	}

	@Override
	public ProjectionAction newProjectionAction(final Category category) {
		checkAccess();
		newAuditor().audit();
		return new ProjectionActionImpl(category, queryExecutor.get(), sourceCache.get(), this::newNodeViewAction);
	}

	@Override
	public ExplorationAction newExplorationAction(final Category source, final Relation relation, final Direction direction, final CategoryScope target,
			final long startId) {
		checkAccess();
		newAuditor().audit();
		return new ExplorationActionImpl(source, relation, direction, target, startId, queryExecutor.get(), sourceCache.get(), this::newExplorationAction);
	}

	@Override
	public DossierEntryAction newDossierEntryAction(final DossierEntry newDeoassier) {
		checkAccess();
		newAuditor().audit();
		// The list callback newDossierEntryListAction runs no checkAccess and no audit of its own.
		return new DossierEntryActionImpl(newDeoassier, this::newDossierEntryListAction, this.getBackendSettings());
	}

	@Override
	public CsvAction newDossierEntryExportAction(final DossierEntry oassier) {
		checkAccess();
		// The action is audited as the exportCsv feature. buildCsvExport then runs checkAccess a
		// second time and checks the same feature through the access service.
		newAuditor().auditFeature("exportCsv");
		// The lambda receives either the original entry or the limited copy that buildCsvExport
		// makes.
		return buildCsvExport(oassier, exported -> new DossierEntryCsvActionImpl(exported, this::newDossierEntryListAction, this.getBackendSettings()));
	}

	@Override
	public DossierEntryStatusAction newDossierEntryStatusAction(final DossierEntry dossier) {
		checkAccess();
		newAuditor().audit();
		return new DossierEntryStatusActionImpl(dossier, exporter.get());
	}

	@Override
	public ConnectionDetailsAction newDossierTextAction(final DossierText text) {
		checkAccess();
		newAuditor().audit();
		return new ConnectionDetailsActionImpl(text, pageLoader.get(), executor.get(), categoryReader.get(), this::newDossierTextListAction, this.getBackendSettings());
	}

	@Override
	public CsvAction newDossierTextExportAction(final DossierText dossier) {
		checkAccess();
		newAuditor().auditFeature("exportCsv");
		// Same flow as the entry export, with the dossier repository and the text list callback
		// added.
		return buildCsvExport(dossier, exported -> new DossierCsvActionImpl(exported, categoryReader.get(), this::newDossierTextListAction, this.getBackendSettings()));
	}

	@Override
	public QueryAction newDossierTextStatusAction(final DossierText dossier) {
		checkAccess();
		newAuditor().audit();
		return new QueryActionImpl(dossier, exporter.get());
	}

	@Override
	public QueryDisplayAction newQueryDisplayAction(final QueryRef query) {
		checkAccess();
		newAuditor().auditFeature("showQuery");
		return new QueryDisplayActionImpl(query, exporter.get());
	}

	@Override
	public NodeTreeDescriptionAction newQueryEditAction(final QueryRef query) {
		checkAccess();
		newAuditor().audit();
		return new NodeTreeDescriptionActionImpl(query, this.getBackendSettings());
	}

	@Override
	public SavedExplorationsAction newSavedExplorationsAction() {
		checkAccess();
		newAuditor().auditFeature("savedExplorations");
		return new SavedExplorationsActionImpl(sessionStore.get());
	}

	@Override
	public ExplorationCreateAction createExploration(final SavedExplorationDTO dto, final ExplorationOption... options) {
		checkAccess();
		newAuditor().auditExplorationCreate();
		// The options varargs are passed through to the create action unchanged.
		return new ExplorationCreateActionImpl(dto, sessionStore.get(), graphWriter.get(), relationReader.get(), categoryReader.get(), this.getBackendSettings(), options);
	}

	@Override
	public ExplorationRestoreAction restoreExploration(final SavedExplorationDTO dto) {
		checkAccess();
		newAuditor().auditExplorationRestore();
		// The restore action is built without a rollback argument, so the constructor's default
		// mode applies; restoreExplorationNoRollback differs only by that argument.
		return new ExplorationRestoreActionImpl(dto, sessionStore.get(), graphWriter.get(), relationReader.get(), categoryReader.get(), this.getBackendSettings());
	}

	@Override
	public ExplorationRestoreAction restoreExplorationNoRollback(final SavedExplorationDTO dto) {
		checkAccess();
		newAuditor().auditExplorationRestore();
		return new ExplorationRestoreActionImpl(dto, sessionStore.get(), graphWriter.get(), relationReader.get(), categoryReader.get(), this.getBackendSettings(),
				RollbackMode.DO_NOT_ROLLBACK_ON_FAILURE);
	}

	@Override
	public SavedExplorationsForAction savedExplorationsFor(final Category selectedLevel) {
		checkAccess();
		newAuditor().auditFeature("savedExplorations");
		return new SavedExplorationsForActionImpl(selectedLevel, sessionStore.get());
	}

	@Override
	public CustomCategoryAction newCustomCategoryAction(final CategoryDefinition part, final CustomCategoryOption... options) {
		checkAccess();
		newAuditor().auditCustomCategory();
		// sessionSupplier() hands over a supplier, so the data version is read while the action
		// runs.
		return new CustomCategoryActionImpl(part, graphReader.get(), categoryStore.get(), relationReader.get(), categoryIndex.get(), sessionStore.get(), sessionSupplier(),
				this.getBackendSettings(), options);
	}

	@Override
	public CustomCategoriesAction newCustomCategoriesAction(final Category selectedLevel, final boolean delete) {
		checkAccess();
		newAuditor().auditFeature("customCategories");
		// Passing savedExplorationsFor lets the action look up saved explorations for a level;
		// those lookups repeat checkAccess and the savedExplorations audit.
		return new CustomCategoriesActionImpl(selectedLevel, delete, graphReader.get(), categoryStore.get(), categoryIndex.get(), sessionStore.get(), this::savedExplorationsFor,
				sessionSupplier(), this.getBackendSettings());
	}

	@Override
	public CategoryEditAction newCategoryEditAction(final CategoryDefinition ccc, final boolean goUp) {
		checkAccess();
		// The audit call receives the category definition itself rather than a feature name.
		newAuditor().auditCategory(ccc);
		return new CategoryEditActionImpl(ccc, goUp, graphReader.get(), categoryStore.get(), categoryIndex.get(), relationReader.get(), sessionStore.get(), sessionSupplier(),
				this::newDossierEntryAction, this.getBackendSettings());
	}

	@Override
	public CategoryDeleteAction newCategoryDeleteAction(final CategoryDefinition ccc) {
		checkAccess();
		newAuditor().auditCategory(ccc);
		return new CategoryDeleteActionImpl(ccc, graphReader.get(), categoryStore.get(), sessionStore.get(), categoryIndex.get(), sessionSupplier(), this.getBackendSettings());
	}

	@Override
	public CategoryLinkAction newCategoryLinkAction(final Category source, final Category target, final String name, final String reverseName, final boolean goDown) {
		checkAccess();
		newAuditor().auditFeature("customCategories");
		// The callbacks let the link action go on to a custom categories action or a category
		// action, and each of those runs its own checks.
		return new CategoryLinkActionImpl(source, target, name, reverseName, goDown, categoryStore.get(), this::newCustomCategoriesAction, this::newCategoryAction, sessionSupplier(),
				this.getBackendSettings());
	}

	@Override
	public PathAction newPathAction(final QueryRef queryRef, final ConceptRef node, final long startIndex) {
		checkAccess();
		newAuditor().audit();
		return new PathActionImpl(queryRef, node, startIndex, nodeResolver.get(), pageLoader.get(), executor.get(), eventSink.get(), this::newNodeViewAction, this::newNodeAction,
				this.getBackendSettings());
	}

	@Override
	public CustomCategoryListAction newCategoryListAction() {
		checkAccess();
		newAuditor().auditFeature("customCategories");
		return new CustomCategoryListActionImpl(categoryStore.get());
	}

	@Override
	public UserDataDeleteAction newUserDataDeleteAction() {
		checkAccess();
		newAuditor().auditFeature("deleteUserData");
		// Receives the export, edit, filter and category services it needs to remove the user's
		// data.
		return new UserDataDeleteActionImpl(sessionStore.get(), categoryStore.get(), categoryIndex.get(), graphReader.get());
	}

	@Override
	public VersionAction newVersionAction() {
		// Creates the action with no checks, so newDossierAction can call it from its version
		// supplier.
		return new BackendVersionAction();
	}

	@Override
	public LoginStateAction newLoginStateAction(final boolean insideSession) {
		return new LoginStateActionImpl(insideSession, services);
	}

	@Override
	public DossierEntryListAction newDossierEntryListAction(final DossierEntry dossier) {
		// No checkAccess and no audit here; other actions call this method as a callback after
		// their own creation was checked.
		return new DossierEntryListActionImpl(dossier, nodeResolver.get(), relationReader.get(), pathResolver.get(), eventSink.get());
	}

	@Override
	public DossierStreamAction newDossierTextListAction(final DossierText dossierDescription) {
		return new DossierStreamActionImpl(dossierDescription, categoryReader.get(), linkResolver.get(), queryExecutor.get(), eventSink.get(), relationMapper.get(), pathFactory.get());
	}

	@Override
	public UserListAction newUserListAction() {
		// Only session mode is required here. checkAccess is not run, so the user is not recorded
		// and no audit takes place.
		requireSessionMode();
		return new UserListActionImpl(validator.get());
	}

	@Override
	public AdminAction newAdminAction() {
		requireSessionMode();
		// getActiveUser throws UserMissingException when there is no current user, even in session
		// mode.
		return new AdminActionImpl(getActiveUser(), validator.get());
	}

	@Override
	public AccountAction newAccountAction() {
		requireSessionMode();
		return new AccountActionImpl(getActiveUser(), validator.get());
	}

	@Override
	public HealthAction newHealthAction() {
		// The health action is created with no checks and gets the whole transaction.
		return new HealthActionImpl(services);
	}

	private void requireSessionMode() {
		// Throws when the license does not require sessions, so the callers that use this only
		// work in session mode.
		if (!settingsProvider.get().getLicense().isSessionRequired()) {
			throw new SessionRequiredException();
		}
	}

	private void requireNoSession() {
		// The reverse of requireSessionMode: throws UserMissingException when the license does
		// require sessions.
		if (settingsProvider.get().getLicense().isSessionRequired()) {
			throw new UserMissingException();
		}
	}

	private SessionIdentity getActiveUser() {
		return currentUser.get().orElseThrow(UserMissingException::new);
	}

	// A user with roles needs session mode and is recorded; without one, session mode must be off.
	private void checkAccess() {
		// Example: for a user with the role admin under a session-required license, the user is
		// recorded; under a license without sessions, SessionRequiredException is thrown. For an
		// absent user, or one with no roles, a session-required license gives
		// UserMissingException, and otherwise the call passes with nothing recorded. This branch
		// calls currentUser.get() up to three times, and each call resolves the user again.
		if (currentUser.get().isPresent() && !currentUser.get().get().getRoles().isEmpty()) {
			requireSessionMode();
			validator.get().record(getActiveUser());
		} else {
			requireNoSession();
		}
	}

	private Auditor newAuditor() {
		// Builds a new Auditor on every call from the access, edit and export services as they
		// resolve at that moment.
		return Auditor.of(auditLog.get(), categoryStore.get(), sessionStore.get());
	}

	/**
	 * The DossierItem bound lets one method serve both DossierEntry and DossierText exports.
	 */
	private <DESCRIPTION extends DossierItem> CsvAction buildCsvExport(final DESCRIPTION item, final Function<DESCRIPTION, CsvAction> factory) {
		checkAccess();
		auditLog.get().checkFeature("exportCsv");

		// An empty result means no limit is configured for exportCsv.
		final var limit = settingsProvider.get().getLimit2("exportCsv");
		if (limit.isEmpty()) {
			Logger.debug("Unlimited csv feature.");
			return factory.apply(item);
		} else {
			Logger.debug("Limited csv feature");
			// When a limit is present, the item is limited first and the factory builds the action
			// on that limited item. The result is then wrapped in LimitedCsvAction with the same
			// limit and the message source, so the input and the output both pass through
			// LimitedCsvAction.
			final var limited = LimitedCsvAction.limit(limit.get(), item);
			return new LimitedCsvAction<>(factory.apply(limited), limit.get(), transferFactory.get());
		}
	}

	private CoreServices getBackendSettings() {
		// Read again on each call and given to the action as a value, not as a supplier.
		return services.getResult().getBackendSettings();
	}

}
