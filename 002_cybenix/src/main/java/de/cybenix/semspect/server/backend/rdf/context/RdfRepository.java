/*
 * Manages the RDF backend's service instances. createContext gives each prefix an
 * RdfSessionContext. createState assembles per-session category, dossier, export, edit and filter
 * services into an RdfSessionState and runs the start-up category tasks. createOperation wraps the
 * found state in an RdfSession for one transaction. The remaining overrides supply fixed settings
 * (no data-change detection, an empty set of known keys, a fixed user key, the default model as
 * database key) and a batch size read from the backend's total count.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.BackendConstants;
import de.cybenix.semspect.server.backend.rdf.ExplorationNode;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.backend.rdf.config.naming.NamingRules;
import de.cybenix.semspect.server.backend.rdf.dossier.AttributeTypeConverter;
import de.cybenix.semspect.server.backend.rdf.dossier.DossierDefinitionProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.DossierRepositoryProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationGraphBuilder;
import de.cybenix.semspect.server.backend.rdf.dossier.FilterServiceImpl;
import de.cybenix.semspect.server.backend.rdf.dossier.HierarchyBuilder;
import de.cybenix.semspect.server.backend.rdf.dossier.LabelResolver;
import de.cybenix.semspect.server.backend.rdf.store.LabelPredicates;
import de.cybenix.semspect.server.core.action.CategoryActions;
import de.cybenix.semspect.server.core.action.CategoryTask;
import de.cybenix.semspect.server.core.action.DisabledCategories;
import de.cybenix.semspect.server.core.action.EnabledCategories;
import de.cybenix.semspect.server.core.action.ExportCategories;
import de.cybenix.semspect.server.core.exception.InstanceNotFoundException;
import de.cybenix.semspect.server.core.instance.AbstractServiceManager;
import de.cybenix.semspect.server.core.instance.ActionContext;
import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.instance.Route;
import de.cybenix.semspect.server.core.instance.ServiceProvider;
import de.cybenix.semspect.server.core.instance.ServiceTransaction;
import de.cybenix.semspect.server.core.instance.Services;
import de.cybenix.semspect.server.core.instance.SessionContext;
import de.cybenix.semspect.server.core.mapper.CoreServices;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.CompositeIdentity;
import de.cybenix.semspect.server.core.model.DatabaseIdentity;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkServiceFactory;
import de.cybenix.semspect.server.core.service.bundle.BundleSupplier;
import de.cybenix.semspect.server.core.service.bundle.ServiceBundle;
import de.cybenix.semspect.server.core.service.bundle.ServiceBundleBuilder;
import de.cybenix.semspect.server.core.service.definition.FacetDefinitions;
import de.cybenix.semspect.server.core.service.edit.EditService;
import de.cybenix.semspect.server.core.service.edit.EditServiceFactory;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.service.export.ExportServiceFactory;
import de.cybenix.semspect.server.core.facet.FacetRegistryImpl;
import de.cybenix.semspect.server.core.service.factory.ObjectFactory;
import de.cybenix.semspect.server.core.service.schema.StringMapper;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenterBuilder;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.schema.hierarchy.CategoryTreeService;
import de.cybenix.utils.common.function.Lazy;
import de.cybenix.utils.common.transaction.AccessMode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class RdfRepository extends AbstractServiceManager<ExplorationTreeService> {

    public RdfRepository(ExplorationTreeService backend) {
        super(backend, BackendType.RDF);
    }

    @Override
    protected SessionContext createContext(Services services, PrefixId prefixId) {
        // The context keeps the backend, which RdfSessionState later reaches through getBackend.
        return RdfSessionContext.create(database, services, prefixId);
    }

    @Override
    protected ActionContext createState(PrefixId prefixId, CompositeIdentity sessionId, ScopedId modelId, boolean disableCustomCategories) {
        // Every service built below shares this one mapper and object factory.
        final StringMapper mapper = database.getTreeModel();
        final ObjectFactory objectFactory = registry.getServices().getObjectFactory();

        // Builds the category and dossier services that make up the bundle
        final BundleSupplier bundleSupplier = () -> {
            // The category service is built first because the dossier definitions take it as
            // input. In the same way, the tree service feeds the dossier repository, and the
            // presenter feeds the facet definitions.
            final CategoryService categoryService = ExplorationGraphBuilder.create(database, objectFactory, mapper).buildGraph();
            final CategoryTreeService categoryTreeService = HierarchyBuilder.create(database, objectFactory, mapper).buildRelationHierarchy();
            // The presenter receives every name from the database, collected into a set. It
            // resolves the label for an ontology id through the default user exploration.
            final DossierPresenter dossierPresenter = DossierPresenterBuilder.create(
                    database.getAllNames().collect(Collectors.toSet()),
                    objectFactory,
                    mapper,
                    ontologyId -> LabelResolver.getLabel(database.getDefaultUserExploration(), ontologyId)).build();
            // Facets are looked up by the session's prefix value, unlike the default facet below,
            // which uses the default model.
            final FacetDefinitions facetDefinitions = FacetDefinitions.create(registry.getServices().getFacetRepository().getFacet(prefixId.getValue()), dossierPresenter);
            // The definition service and the repository both use the shared NamingRules instance
            // and the MAIN label.
            final DossierDefinitionService dossierDefinitionService = DossierDefinitionProvider.create(database, categoryService, dossierPresenter, facetDefinitions, NamingRules.getInstance(), LabelPredicates.defaults(), objectFactory, mapper, Label.MAIN).buildDefinitions();
            final DossierRepository dossierRepository = DossierRepositoryProvider.create(database, categoryTreeService, dossierPresenter, facetDefinitions, NamingRules.getInstance(), objectFactory, mapper, Label.MAIN).buildRepository();

            // The lambda body above runs only when ServiceBundleBuilder invokes the supplier.
            return new ServiceBundle()
                    .withCategoryService(categoryService)
                    .withCategoryTreeService(categoryTreeService)
                    .withDossierPresenter(dossierPresenter)
                    .withDossierDefinitionService(dossierDefinitionService)
                    .withDossierRepository(dossierRepository);
        };

        // The builder receives the default model's facet, the supplier and an attribute type
        // converter. Every service read from bundle below comes from what build returns.
        final ServiceBundle bundle = ServiceBundleBuilder.of(
                        registry.getServices().getFacetRepository().getDefaultFacet(BackendConstants.defaultModel.getValue()),
                        bundleSupplier,
                        AttributeTypeConverter.create(),
                        objectFactory,
                        mapper)
                .build();

        // The export and edit services are created with the session id passed into createState.
        final ExportService exportService = ExportServiceFactory.create(registry.getServices().getExplorationStore(), sessionId);
        final EditService editService = EditServiceFactory.create(registry.getServices().getCustomCategoryStore(), sessionId);
        // This filter service is stored in the state. RdfSession.createFilterService builds its
        // own instance from the same kind of inputs.
        final FilterServiceImpl filterService = FilterServiceImpl.create(bundle.getCategoryService(), bundle.getDossierPresenter(), database);

        // The cast holds when the session registered for prefixId came from createContext, which
        // returns an RdfSessionContext. The state is built before the initialization steps below
        // but returned only after they finish, so an exception from them yields no state.
        final RdfSessionState state = RdfSessionState.create((RdfSessionContext) registry.getSessions().get(prefixId),
                modelId,
                bundle.getCategoryService(),
                bundle.getCategoryTreeService(),
                bundle.getDossierDefinitionService(),
                bundle.getDossierRepository(),
                bundle.getDossierPresenter(),
                exportService,
                editService,
                filterService,
                getDetectDataChanges());

        // Each service is passed wrapped in Lazy rather than as a value. The facet registry starts
        // from an empty list, and the bookmark service uses the MAIN object factory and the
        // category service.
        final CoreServices coreServices = new CoreServices(
                Lazy.of(bundle::getDossierDefinitionService),
                Lazy.of(bundle::getCategoryService),
                Lazy.of(() -> FacetRegistryImpl.of(List.of())),
                Lazy.of(() -> BookmarkServiceFactory.create(objectFactory.getByLabel(Label.MAIN), bundle.getCategoryService())),
                Lazy.of(bundle::getDossierRepository),
                Lazy.of(bundle::getCategoryTreeService),
                Lazy.of(() -> objectFactory.getByLabel(Label.MAIN)),
                mapper,
                BackendType.RDF);

        // CategoryActions holds the same services so the tasks below can create and delete
        // categories through its method references.
        final CategoryActions categoryActions = new CategoryActions(
                bundle.getCategoryService(),
                bundle.getCategoryTreeService(),
                bundle.getDossierDefinitionService(),
                bundle.getDossierRepository(),
                exportService,
                editService,
                filterService,
                coreServices);

        Logger.info("Starting initialization");
        // The edit service is initialized before the category task that was built from it runs.
        editService.initialize();
        final CategoryTask task;

        // The flag picks the task. True builds DisabledCategories with a fixed reason text. False
        // builds EnabledCategories with categoryActions' create and delete callbacks and the core
        // services. Either task then runs through execute.
        if (disableCustomCategories) {
            Logger.debug("Custom categories disabled by frontend. Disabling all custom categories");
            task = DisabledCategories.create(editService, "Disabled semspect labels because of missing user privileges.");
        } else {
            Logger.debug("Custom categories enabled.");
            task = EnabledCategories.create(editService,
                    categoryActions::createCategories,
                    categoryActions::deleteCategories,
                    coreServices);
        }
        task.execute();
        // Export categories are created only after the export service is initialized, using the
        // same createCategories callback as the enabled-category task.
        exportService.initialize();
        ExportCategories.create(exportService, categoryActions::createCategories).execute();

        return state;
    }

    @Override
    protected InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        // This value is constant, and createState stores it in every RdfSessionState.
        return InfoDTO.StoreDTO.DetectDataChanges.UNAVAILABLE;
    }

    @Override
    public ServiceProvider createOperation(ServiceTransaction transaction, ParameterStore parameterStore, Route route) {
        // An operation needs a state from createState, and if no instance is found it throws
        // InstanceNotFoundException.
        final ActionContext actionContext = (ActionContext) findInstance().orElseThrow(InstanceNotFoundException::new);
        // User roles are filled from getKnownKeys, which here returns the empty set. The route is
        // stored under its own key before the session is created.
        parameterStore.put(ParameterStore.userRolesKey, getKnownKeys());
        parameterStore.put(ParameterStore.routeNameKey, route);
        // The cast to RdfSessionState holds for instances built by createState.
        return RdfSession.create(transaction, parameterStore, registry.getExecutor(), (RdfSessionState) actionContext);
    }

    @Override
    protected long getBatchSize() {
        // Opens a read connection only to count, and commit ends the read before
        // try-with-resources closes it. Example: a total count of 5000 gives a batch size of 5000.
        try (ExplorationNode exploration = (ExplorationNode) database.open(AccessMode.READ)) {
            final long count = exploration.computeTotalCount();
            exploration.commit();
            return count;
        }
    }

    @Override
    protected ScopedId getUserKey() {
        // A fixed scoped id, so every call returns the same user key.
        return FacetFactory.createScopedId("default_user");
    }

    @Override
    protected Set<DatabaseIdentity> getKnownKeys() {
        // Empty and immutable, so createOperation stores an empty set under the user roles key.
        return Set.of();
    }

    @Override
    protected PrefixId getDbKey() {
        // The same default model whose default facet createState loads.
        return BackendConstants.defaultModel;
    }

}
