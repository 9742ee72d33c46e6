/*
 * Per-user ActionContext that combines a ParentContext with the user id and a set of services
 * given at construction. Getters in the parent section forward each call to parentContext, so
 * ServiceContexts built on the same ParentContext return the same objects. getUser and the
 * internal getters return this instance's own fields. getCurrentInstance joins both sides by
 * asking the parent's InfoRepository for this user. No field changes after construction.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.serialization.JsonConverter;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.service.definition.StringMapper;
import de.cybenix.semspect.server.core.service.definition.category.CategoryService;
import de.cybenix.semspect.server.core.service.definition.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.definition.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.definition.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.definition.tree.CategoryTreeService;
import de.cybenix.semspect.server.core.service.edit.EditService;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.service.facet.FacetRepository;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.frontend.FrontendService;
import de.cybenix.semspect.server.core.service.info.InfoRepository;
import de.cybenix.semspect.server.core.service.info.InstanceInfo;
import de.cybenix.semspect.server.core.service.statistics.StatisticsService;
import de.cybenix.semspect.server.core.service.store.DtoStore;
import de.cybenix.semspect.server.core.service.translation.ObjectFactory;

public class ServiceContext implements ActionContext {

    /**
     * Source of the database, settings, stores, auth provider, event bus, logger, scheduler and
     * instance registry; it is read on each call and nothing is cached here.
     */
    private final ParentContext parentContext;
    private final ScopedId userId;
    /**
     * Field names follow the getters that return them, not their types: readRepository holds the
     * CategoryService from getReadRepo, writeRepository the CategoryTreeService from getWriteRepo,
     * and so on down to cacheRepository and getCacheRepo.
     */
    private final CategoryService readRepository;
    private final CategoryTreeService writeRepository;
    private final DossierDefinitionService queryRepository;
    private final DossierRepository viewRepository;
    private final DossierPresenter exportRepository;
    private final ExportService searchRepository;
    private final EditService exploreRepository;
    private final FilterService<?> cacheRepository;
    /**
     * Stored per instance, not taken from the parent.
     */
    private final InfoDTO.StoreDTO.DetectDataChanges detectDataChanges;

    /**
     * Arguments are stored in the order given, and create passes them through unchanged.
     */
    protected ServiceContext(ParentContext parentContext, ScopedId userId, CategoryService readRepository, CategoryTreeService writeRepository, DossierDefinitionService queryRepository, DossierRepository viewRepository, DossierPresenter exportRepository, ExportService searchRepository, EditService exploreRepository, FilterService<?> cacheRepository, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges) {
        this.parentContext = parentContext;
        this.userId = userId;
        this.readRepository = readRepository;
        this.writeRepository = writeRepository;
        this.queryRepository = queryRepository;
        this.viewRepository = viewRepository;
        this.exportRepository = exportRepository;
        this.searchRepository = searchRepository;
        this.exploreRepository = exploreRepository;
        this.cacheRepository = cacheRepository;
        this.detectDataChanges = detectDataChanges;
    }


    /**
     * The only way to build one outside this package and its subclasses, since the constructor is
     * protected.
     */
    public static ServiceContext create(ParentContext parentContext, ScopedId userId, CategoryService readRepository, CategoryTreeService writeRepository, DossierDefinitionService queryRepository, DossierRepository viewRepository, DossierPresenter exportRepository, ExportService searchRepository, EditService exploreRepository, FilterService<?> cacheRepository, InfoDTO.StoreDTO.DetectDataChanges detectDataChanges) {
        return new ServiceContext(parentContext, userId, readRepository, writeRepository, queryRepository, viewRepository, exportRepository, searchRepository, exploreRepository, cacheRepository, detectDataChanges);
    }

    /* context from parent */

    @Override
    public PrefixId getDatabase() {
        // Database of the parent context, not stored here; every parent getter below works the
        // same way.
        return parentContext.getDatabase();
    }

    @Override
    public ObjectConverter getSettings() {
        return parentContext.getSettings();
    }

    @Override
    public ObjectFactory getLicenseStore() {
        return parentContext.getLicenseStore();
    }

    @Override
    public JsonConverter getConfigStore() {
        return parentContext.getConfigStore();
    }

    @Override
    public FacetRepository getFacetStore() {
        return parentContext.getFacetStore();
    }

    @Override
    public DtoStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCategoryStore() {
        return parentContext.getCategoryStore();
    }

    @Override
    public DtoStore<MapDTO<ListDTO<SavedExplorationDTO>>> getExplorationStore() {
        return parentContext.getExplorationStore();
    }

    @Override
    public ScopedId getUser() {
        // The only value in this section that belongs to this instance rather than to the parent.
        return userId;
    }

    @Override
    public FrontendService getAuthProvider() {
        return parentContext.getAuthProvider();
    }

    @Override
    public StatisticsService getEventBus() {
        return parentContext.getEventBus();
    }

    @Override
    public BackendType getLogger() {
        // Returns the parent's BackendType.
        return parentContext.getLogger();
    }

    /* internals */

    @Override
    public CategoryService getReadRepo() {
        // Internal getters return the fields set at construction, without null checks.
        return readRepository;
    }

    @Override
    public CategoryTreeService getWriteRepo() {
        return writeRepository;
    }

    @Override
    public DossierDefinitionService getQueryRepo() {
        return queryRepository;
    }

    @Override
    public DossierRepository getViewRepo() {
        return viewRepository;
    }

    @Override
    public DossierPresenter getExportRepo() {
        return exportRepository;
    }

    @Override
    public ExportService getSearchRepo() {
        return searchRepository;
    }

    @Override
    public EditService getExploreRepo() {
        return exploreRepository;
    }

    @Override
    public FilterService<?> getCacheRepo() {
        // Wildcard type, since the filter service's type argument is not fixed here.
        return cacheRepository;
    }

    @Override
    public InstanceInfo getCurrentInstance() {
        // Combines the parent's InfoRepository with this context's user id through infoFor.
        return getInstanceRegistry().infoFor(getUser());
    }

    @Override
    public InfoRepository getInstanceRegistry() {
        // Also used by getCurrentInstance, so both read the parent's registry.
        return parentContext.getInstanceRegistry();
    }

    @Override
    public StringMapper getScheduler() {
        return parentContext.getScheduler();
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        // Returned as given to the constructor; the parent is not consulted.
        return detectDataChanges;
    }

}
