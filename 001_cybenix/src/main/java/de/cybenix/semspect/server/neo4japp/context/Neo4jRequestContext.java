/*
 * Serves one request against a Neo4j session by supplying the Neo4j-specific factories the parent
 * request context asks for: repository, node-details and connection queries, graph reader, dossier
 * service, change detector and custom-category access. Each factory builds on the session and on
 * the models reached through the parent. Most of them share one DatabaseContext that is created
 * lazily from the category and property models. Services the backend already holds, such as
 * labels, change tracking, model registry, folders, type and scope, are forwarded to the backend,
 * while roles come from the request attributes filled by Neo4jContext.createPage.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.AbstractRequestContext;
import de.cybenix.semspect.server.core.context.ContextAttributes;
import de.cybenix.semspect.server.core.context.ContextBackend;
import de.cybenix.semspect.server.core.context.Request;
import de.cybenix.semspect.server.core.model.DatabaseType;
import de.cybenix.semspect.server.core.model.RoleName;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO$StoreDTO$DetectDataChanges;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.service.changes.ChangeDetector;
import de.cybenix.semspect.server.core.service.changes.ChangeTracker;
import de.cybenix.semspect.server.core.service.customcategory.CustomCategoryAccess;
import de.cybenix.semspect.server.core.service.dossier.DossierService;
import de.cybenix.semspect.server.core.service.folders.FolderStore;
import de.cybenix.semspect.server.core.service.graph.GraphService;
import de.cybenix.semspect.server.core.service.labels.LabelService;
import de.cybenix.semspect.server.core.service.model.ModelRegistry;
import de.cybenix.semspect.server.core.service.model.Scope;
import de.cybenix.semspect.server.core.service.model.element.ConnectionQuery;
import de.cybenix.semspect.server.core.service.model.element.NodeDetailsQuery;
import de.cybenix.semspect.server.core.service.model.repository.Repository;
import de.cybenix.semspect.server.core.service.values.ValueProvider;
import de.cybenix.semspect.server.neo4japp.Neo4jAppConfig;
import de.cybenix.semspect.server.neo4japp.data.ChangeDetectionFactory;
import de.cybenix.semspect.server.neo4japp.data.ConnectionQueryBuilder;
import de.cybenix.semspect.server.neo4japp.data.CustomCategoryService;
import de.cybenix.semspect.server.neo4japp.data.DossierStringifier;
import de.cybenix.semspect.server.neo4japp.data.EmptyValueProvider;
import de.cybenix.semspect.server.neo4japp.data.GraphReader;
import de.cybenix.semspect.server.neo4japp.data.Neo4jSession;
import de.cybenix.semspect.server.neo4japp.data.NodeDetailsQueryBuilder;
import de.cybenix.semspect.server.neo4japp.data.NodeRepository;
import de.cybenix.semspect.server.neo4japp.graph.dossierquery.DatabaseContext;
import de.cybenix.utils.core.lazy.Lazies;
import de.cybenix.utils.core.lazy.Lazy;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class Neo4jRequestContext
        extends AbstractRequestContext
        implements Neo4jContextView {

    /**
     * The session that the Neo4j queries and services read from.
     */
    private final Neo4jSession store;
    /**
     * The same backend that is passed to the parent, kept here for the forwarding getters at the
     * end.
     */
    private final ContextBackend delegate;

    /**
     * Deferred until getDatabaseContext is first called, so nothing reads the category and
     * property models during construction.
     */
    private final Lazy<DatabaseContext> lazyDatabaseContext;


    /**
     * @param delegate context (backend service) for given data instance
     * @param store session (factory) for given data instance
     */
    private Neo4jRequestContext(Request headers,
                                ContextBackend delegate,
                                ContextAttributes attributes,
                                ExecutorService executorService,
                                Neo4jSession store
    ) {
        super(headers, delegate, attributes, executorService);
        this.delegate = delegate;
        this.store = store;
        this.lazyDatabaseContext = Lazies.lazy(
                () -> DatabaseContext.create(
                        getCategoryModel(), getPropertyModel()
                )
        );

    }

    /**
     * Static factory used by Neo4jContext.createPage; the constructor is private.
     */
    public static Neo4jRequestContext create(Request headers,
                                             ContextBackend delegate,
                                             ContextAttributes attributes,
                                             ExecutorService executorService,
                                             Neo4jSession store) {
        return new Neo4jRequestContext(headers, delegate, attributes, executorService, store);
    }

    @Override
    protected Repository createRepository() {
        // Combines the session, three models and the shared DatabaseContext into a NodeRepository.
        return NodeRepository.create(
                        store,
                        getDetailsModel(),
                        getCategoryModel(),
                        getPropertyModel(),
                        getDatabaseContext()
                )
                ;
    }


    @Override
    protected ValueProvider createValueProvider() {
        // Returns the provider from EmptyValueProvider.create, which is not built on the session.
        return EmptyValueProvider.create();
    }

    @Override
    protected NodeDetailsQuery createNodeDetailsQuery() {
        // Unlike the repository, this needs no details model.
        return NodeDetailsQueryBuilder.create(store, getCategoryModel(), getPropertyModel(),
                getDatabaseContext()
        );
    }

    @Override
    protected ConnectionQuery createConnectionQuery() {
        return ConnectionQueryBuilder.create(store, getPropertyModel(), getDatabaseContext());
    }



    @Override
    protected ChangeDetector createChangeDetector() {
        // The detection mode and the change tracker are taken from the backend, while the
        // DATA_VERSION value is read from this request's attributes.
        return ChangeDetectionFactory.detectChanges(
                getDetectDataChanges(),
                store,
                getChangeTracker(),
                getNameMapper(),
                getAttributes().get(ContextAttributes.DATA_VERSION)
        );
    }

    @Override
    protected GraphService createGraphService() {
        // Graph reading also needs the connection model, unlike the node queries.
        return GraphReader.create(store, getCategoryModel(), getPropertyModel(),
                getConnectionModel(),
                getDatabaseContext()
        );
    }

    @Override
    protected DossierService createDossierService() {
        // Builds a fresh node-details query through createNodeDetailsQuery rather than reusing
        // one, and draws statistics, entities, labels and the search index from the parent.
        return DossierStringifier.create(
                getDatabaseContext(), getStatistics(), getDetailsModel(), getRelationModel(), createNodeDetailsQuery(),
                getEntities(), getLabels(), getPropertyModel(), getSearchIndex());
    }

    @Override
    public DatabaseContext getDatabaseContext() {
        // Forces the deferred creation of the DatabaseContext on first use.
        return lazyDatabaseContext.get();
    }

    @Override
    protected CustomCategoryAccess<?> createCustomCategoryAccess() {
        // Runs the request's model through both config mappers on each call, so the database model
        // and the classifier are rebuilt every time custom-category access is created.
        return CustomCategoryService.create(store, getDatabaseContext(),
                Neo4jAppConfig.distributionMapper.apply(getModel()),
                Neo4jAppConfig.contextMapper.apply(getModel()));
    }

    @Override
    public LabelService getLabelService() {
        // Forwarded to the backend passed at construction, as are the next six getters.
        return delegate.getLabelService();
    }

    @Override
    public ChangeTracker getChangeTracker() {
        return delegate.getChangeTracker();
    }

    @Override
    public InfoDTO$StoreDTO$DetectDataChanges getDetectDataChanges() {
        return delegate.getDetectDataChanges();
    }

    @Override
    public ModelRegistry getModelRegistry() {
        return delegate.getModelRegistry();
    }

    @Override
    public FolderStore<MapDTO<ListDTO<FolderDTO>>> getFolders() {
        return delegate.getFolders();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return delegate.getDatabaseType();
    }

    @Override
    public Scope getScope() {
        return delegate.getScope();
    }

    @Override
    public Set<RoleName> getRoles() {
        // Reads the roles that Neo4jContext.createPage put into the attributes, not roles from the
        // backend.
        return getAttributes().get(ContextAttributes.ROLES);
    }

}
