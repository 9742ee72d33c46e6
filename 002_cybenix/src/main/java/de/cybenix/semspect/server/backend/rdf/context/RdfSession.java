/*
 * Serves one transaction against an RDF session state. It passes transaction, state, parameters
 * and executor to the base provider and overrides the factory methods that build the dossier,
 * field, info, job, object, filter and category-detail services. Each backend-facing factory
 * combines the backend taken from the state with services from the base class and the maxObjects
 * parameter. The settings, info, model type and data-change getters delegate to the state.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.backend.rdf.dossier.ClassInstanceProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.DossierFieldProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.DossierRenderer;
import de.cybenix.semspect.server.backend.rdf.dossier.DossierResultProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.ExplorationProvider;
import de.cybenix.semspect.server.backend.rdf.dossier.FilterServiceImpl;
import de.cybenix.semspect.server.backend.rdf.dossier.InfoServiceFactory;
import de.cybenix.semspect.server.core.instance.AbstractServiceProvider;
import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.instance.ServiceProvider;
import de.cybenix.semspect.server.core.instance.ServiceTransaction;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.DatabaseIdentity;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.info.InfoService;
import de.cybenix.semspect.server.core.service.info.InfoState;
import de.cybenix.semspect.server.core.service.job.JobService;
import de.cybenix.semspect.server.core.service.objects.ObjectService;
import de.cybenix.semspect.server.core.service.schema.StringMapper;
import de.cybenix.semspect.server.core.service.schema.detail.CategoryDetailService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierService;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class RdfSession extends AbstractServiceProvider implements ServiceProvider {

    /**
     * Kept with its concrete type so getBackend can call the state's own getBackend.
     */
    private final RdfSessionState state;

    public RdfSession(ServiceTransaction transaction, RdfSessionState state, ParameterStore store, ExecutorService executorService) {
        super(transaction, state, store, executorService);
        this.state = state;
    }

    /**
     * The argument order differs from the constructor: here the state comes last.
     */
    public static RdfSession create(ServiceTransaction transaction, ParameterStore store, ExecutorService executorService, RdfSessionState state) {
        return new RdfSession(transaction, state, store, executorService);
    }

    public ExplorationTreeService getBackend() {
        return state.getBackend();
    }

    @Override
    public Set<DatabaseIdentity> getExcludedTypes() {
        // RDF sessions exclude no types.
        return Set.of();
    }

    /**
     * Builds a new ClassInstanceProvider on every call, so createDossierService and
     * createCategoryDetailService each get their own instance.
     */
    protected ClassInstanceProvider createRuleSet() {
        return ClassInstanceProvider.create(getBackend(),
                getCategoryService(),
                getDossierDefinitionService(),
                getDossierPresenter(),
                getParameters().getMaxObjects());
    }

    @Override
    protected DossierService createDossierService() {
        // The dossier service receives a freshly built rule set in addition to the backend, the
        // category service, the presenter and the object limit.
        return DossierResultProvider.create(
                getBackend(),
                getCategoryService(),
                getDossierPresenter(),
                createRuleSet(),
                getParameters().getMaxObjects());
    }

    @Override
    protected DossierFieldService createDossierFieldService() {
        return DossierFieldProvider.create(getBackend(),
                getDossierPresenter(),
                getCategoryService(),
                getCategoryTreeService(),
                getParameters().getMaxObjects());
    }

    @Override
    protected InfoService createInfoService() {
        // The info service is created with ENABLED whatever getDetectDataChanges reports. It also
        // receives the frontend data version read from the parameter store.
        return InfoServiceFactory.create(InfoDTO.StoreDTO.DetectDataChanges.ENABLED, getBackend(), getInfo(), getInfoRepository(), getParameters().get(ParameterStore.frontendDataVersionKey));
    }

    @Override
    protected JobService createJobService() {
        // The job service combines the backend with the category, presenter and tree services and
        // the object limit.
        return ExplorationProvider.create(getBackend(),
                getCategoryService(),
                getDossierPresenter(),
                getCategoryTreeService(),
                getParameters().getMaxObjects());
    }

    @Override
    protected ObjectService createObjectService() {
        // The object service is composed only of other services obtained through getters,
        // including the dossier and field services built by the factories above.
        return new DossierRenderer(
                getCategoryService(),
                getDossierPresenter(),
                getDossierService(),
                getSearchService(),
                getDossierDefinitionService(),
                getDossierRepository(),
                getCategoryDetailService(),
                getDossierFieldService(),
                getRoute());
    }

    @Override
    protected FilterService<?> createFilterService() {
        // Builds a new filter service from this session's category service and presenter rather
        // than reusing the one held in the state.
        return FilterServiceImpl.create(getCategoryService(), getDossierPresenter(), getBackend());
    }

    @Override
    public InfoState getInfo() {
        return state.getInfo();
    }

    @Override
    public InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        return state.getDetectDataChanges();
    }

    @Override
    public BackendType getModelType() {
        return state.getModelType();
    }

    @Override
    public StringMapper getSettings() {
        return state.getSettings();
    }

    @Override
    protected CategoryDetailService createCategoryDetailService() {
        // The category detail service is a ClassInstanceProvider, built separately from the one
        // inside the dossier service.
        return createRuleSet();
    }
}
