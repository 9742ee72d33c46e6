/*
 * Binds the generic database context to a Neo4j session held in store. On initialization it reads
 * the schema through a label classifier and builds the category, connection, property, details and
 * relation models. It wires these with label, statistics, entity and custom-category services into
 * a DefaultContextBackend, and runs the custom-category and statistics updates before returning
 * it. The other overrides open short read transactions on the same session to read the model id,
 * roles, last committed transaction id and edition-dependent change detection. createPage wraps
 * the backend in a Neo4jRequestContext for each request.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.ActionServices;
import de.cybenix.semspect.server.core.action.BackendUpdate;
import de.cybenix.semspect.server.core.action.CustomCategoriesUpdate;
import de.cybenix.semspect.server.core.action.DisabledCategoriesUpdate;
import de.cybenix.semspect.server.core.action.StatisticsUpdate;
import de.cybenix.semspect.server.core.backend.BackendService;
import de.cybenix.semspect.server.core.context.AbstractDatabaseContext;
import de.cybenix.semspect.server.core.context.ContextAttributes;
import de.cybenix.semspect.server.core.context.ContextBackend;
import de.cybenix.semspect.server.core.context.ContextSession;
import de.cybenix.semspect.server.core.context.ContextSessions;
import de.cybenix.semspect.server.core.context.DefaultContextBackend;
import de.cybenix.semspect.server.core.context.LockService;
import de.cybenix.semspect.server.core.context.Request;
import de.cybenix.semspect.server.core.context.RequestBody;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.data.attribute.DisplayAttributes;
import de.cybenix.semspect.server.core.data.prefix.DatabaseModel;
import de.cybenix.semspect.server.core.data.schema.Schema;
import de.cybenix.semspect.server.core.exception.MissingContextException;
import de.cybenix.semspect.server.core.model.AccessLevel;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.ContextProperties;
import de.cybenix.semspect.server.core.model.DataInstance;
import de.cybenix.semspect.server.core.model.DataModel;
import de.cybenix.semspect.server.core.model.DatabaseType;
import de.cybenix.semspect.server.core.model.RoleName;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO$StoreDTO$DetectDataChanges;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.service.converter.ObjectConverter;
import de.cybenix.semspect.server.core.service.entities.EntityService;
import de.cybenix.semspect.server.core.service.entities.EntityServices;
import de.cybenix.semspect.server.core.service.hierarchy.CategoryHierarchy;
import de.cybenix.semspect.server.core.service.labels.LabelService;
import de.cybenix.semspect.server.core.service.labels.LabelServices;
import de.cybenix.semspect.server.core.service.model.Scope;
import de.cybenix.semspect.server.core.service.model.category.CategoryModel;
import de.cybenix.semspect.server.core.service.model.category.CategoryModelBuilder;
import de.cybenix.semspect.server.core.service.model.connection.ConnectionModel;
import de.cybenix.semspect.server.core.service.model.connection.ConnectionModelBuilder;
import de.cybenix.semspect.server.core.service.model.element.DetailsModel;
import de.cybenix.semspect.server.core.service.model.element.DetailsModelBuilder;
import de.cybenix.semspect.server.core.service.model.element.PropertyModel;
import de.cybenix.semspect.server.core.service.model.element.PropertyModelBuilder;
import de.cybenix.semspect.server.core.service.model.element.RelationModel;
import de.cybenix.semspect.server.core.service.model.element.RelationModelBuilder;
import de.cybenix.semspect.server.core.service.search.SearchIndex;
import de.cybenix.semspect.server.core.service.settings.ModelSettings;
import de.cybenix.semspect.server.core.service.statistics.StatisticsService;
import de.cybenix.semspect.server.core.service.statistics.StatisticsServices;
import de.cybenix.semspect.server.neo4japp.Neo4jAppConfig;
import de.cybenix.semspect.server.neo4japp.data.CustomCategoryService;
import de.cybenix.semspect.server.neo4japp.data.IdentityNameMapper;
import de.cybenix.semspect.server.neo4japp.data.Neo4jSession;
import de.cybenix.semspect.server.neo4japp.data.Neo4jTransaction;
import de.cybenix.semspect.server.neo4japp.db.LabelCategoryClassifier;
import de.cybenix.semspect.server.neo4japp.graph.Neo4jEdition;
import de.cybenix.semspect.server.neo4japp.graph.dossierquery.DatabaseContext;
import de.cybenix.semspect.server.neo4japp.graph.schema.SchemaReader;
import de.cybenix.semspect.server.neo4japp.model.conversion.neo4j.Neo4jValueConverter;
import de.cybenix.utils.core.lazy.Lazies;
import de.cybenix.utils.core.transaction.TransactionMode;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class Neo4jContext extends AbstractDatabaseContext {

    /**
     * Passes the session up as the store; later methods cast store back to Neo4jSession.
     */
    public Neo4jContext(Neo4jSession session, ContextAttributes attributes) {
        super(session, attributes, DatabaseType.NEO4J);
    }

    /**
     * Called by createContext after it casts the session.
     */
    protected ContextSession openContext(LockService readLockService, DataInstance scope, Neo4jSession session) {
        return ContextSessions.open(readLockService, scope, DEFAULT_SCOPE);
    }

    @Override
    protected ContextBackend initializeContext(DataInstance scope, ContextProperties props, DataModel model, boolean customDisabled,
                                               ContextSession readLockService) {
        // Derives the database model and the classifier from the shared config, so they use the
        // same prefix keys as the rest of the Neo4j code.
        DatabaseModel databaseModel = Neo4jAppConfig.distributionMapper.apply(model);
        LabelCategoryClassifier classifier =
                LabelCategoryClassifier.create(databaseModel, Neo4jAppConfig.PREFIXES);

        // Custom labels are cleared only when custom categories are enabled; when they are
        // disabled, the labels stay in the database and the DisabledCategoriesUpdate further down
        // deals with them.
        if (!customDisabled) {
            //first, we clean all custom labels
            CustomCategoryService.create((Neo4jSession) store, databaseModel, classifier).clear();
        } else {
            Logger.debug("Custom categories disabled by frontend. Don't clear custom categories.");
        }

        // The settings come from the environment configuration and are shared by every model
        // builder below.
        ModelSettings settings = environment.getConfiguration().getSettings();
        // The schema is read after the clear, so it is taken from the state the clear left behind.
        Schema schema =
                SchemaReader.create((Neo4jSession) store, classifier).read();
        CategoryModel categoryModel =
                CategoryModelBuilder.create(schema, settings, databaseModel, DEFAULT_SCOPE).build();
        ConnectionModel connectionModel =
                ConnectionModelBuilder.create(schema, settings, DEFAULT_SCOPE).build();

        // Both callbacks return empty values for every input: an empty map and an empty Optional.
        PropertyModel propertyModel = PropertyModelBuilder.create(
                schema,
                settings,
                DEFAULT_SCOPE,
                c -> Map.of(),
                c -> Optional.empty()).build();

        // Converter settings are looked up by the data instance id and then bound to the property
        // model.
        ObjectConverter objectConverter =
                ObjectConverter.create(
                        environment.getConfiguration().getModelConfiguration().getConverterSettings(scope.getId()),
                        propertyModel);

        // Name and description attributes come from per-instance settings. Resolvers over the
        // config regex lists are supplied as suppliers, and a new resolver is built each time a
        // supplier is called.
        DetailsModel detailsModel =
                DetailsModelBuilder.create(
                        schema,
                        categoryModel,
                        propertyModel,
                        objectConverter,
                        Neo4jValueConverter.create(),
                        DisplayAttributes.create(
                                environment.getConfiguration().getModelConfiguration().getAttributeSettings(scope.getId()),
                                categoryModel,
                                () -> new AttributeResolver()
                                        .setRegex(Neo4jAppConfig.NAME_ATTRIBUTE_REGEXES),
                                () -> new AttributeResolver()
                                        .setRegex(Neo4jAppConfig.DESCRIPTION_ATTRIBUTE_REGEXES)
                        ),
                        settings,
                        DEFAULT_SCOPE,
                        AccessLevel.FULL
                ).build();

        // The relation model mirrors the details model but is built on the connection model
        // instead of the category model, and takes no display attributes.
        RelationModel relationModel =
                RelationModelBuilder.create(
                        schema,
                        connectionModel,
                        propertyModel,
                        objectConverter,
                        Neo4jValueConverter.create(),
                        settings,
                        DEFAULT_SCOPE,
                        AccessLevel.FULL
                ).build();
        // The label, statistics and entity services are each built from their own configuration
        // section plus the context properties.
        LabelService labels =
                LabelServices.create(environment.getConfiguration().getLabelsConfiguration(), props);


        StatisticsService statistics = StatisticsServices.create(environment.getConfiguration().getStatisticsConfiguration(), props);

        EntityService entities =
                EntityServices.create(environment.getConfiguration().getEntitiesConfiguration(), props);

        // This second CustomCategoryService also gets a DatabaseContext over the category and
        // property models, unlike the one used above only to clear labels.
        CustomCategoryService customCategories = CustomCategoryService.create(
                (Neo4jSession) store,
                DatabaseContext.create(categoryModel, propertyModel),
                databaseModel, classifier);

        // The backend bundles the models and services. Its search index is built over the session
        // source and the scope, and the change detection mode is probed now with a read
        // transaction.
        DefaultContextBackend result = DefaultContextBackend.create(
                readLockService,
                model,
                categoryModel,
                connectionModel,
                detailsModel,
                relationModel,
                propertyModel,
                statistics,
                labels,
                entities,
                customCategories,
                SearchIndex.create(
                        categoryModel,
                        readLockService.getSource(),
                        scope
                ),
                IdentityNameMapper.create(),
                detectDataChanges()
        );

        // BackendService gets each model wrapped in Lazies.of, together with an empty search index
        // and settings restricted to full access.
        BackendService backendService = new BackendService(
                Lazies.of(detailsModel),
                Lazies.of(categoryModel),
                Lazies.of(
                        new SearchIndex(List.of())
                ),
                Lazies.of(
                        CategoryHierarchy.create(
                                settings.forAccessLevel(AccessLevel.FULL),
                                categoryModel
                        )
                ),
                Lazies.of(relationModel),
                Lazies.of(connectionModel),
                Lazies.of(
                        settings.forAccessLevel(AccessLevel.FULL)
                ),
                DEFAULT_SCOPE,
                DatabaseType.NEO4J
        );

        // ActionServices supplies the refresh and reset callbacks handed to the updates below.
        ActionServices actionServices = new ActionServices(
                categoryModel,
                connectionModel,
                detailsModel,
                relationModel,
                statistics,
                labels,
                entities,
                customCategories,
                backendService
        );


        Logger.info("Starting initialization");

        // Initialization runs in a fixed sequence: entities, then the chosen backend update, then
        // labels and statistics, then the statistics update.
        entities.initialize();

        BackendUpdate backendUpdate;

        // With custom categories disabled, the update only needs the entity service and a message.
        // Otherwise it also gets the refresh and reset callbacks and the backend service.
        if (customDisabled) {
            Logger.debug("Custom categories disabled by frontend. Disabling all custom categories");

            backendUpdate =
                    DisabledCategoriesUpdate.create(
                            entities,
                            "Disabled semspect labels because of missing user privileges."
                    );
        } else {
            Logger.debug("Custom categories enabled.");
            backendUpdate = CustomCategoriesUpdate.create(
                    entities,
                    actionServices::refresh,
                    actionServices::reset,
                    backendService
            );
        }
        backendUpdate.run();

        labels.initialize();

        statistics.initialize();

        // Runs after labels and statistics are initialized, with actionServices::refresh as its
        // refresh callback.
        StatisticsUpdate.create(
                statistics,
                labels,
                actionServices::refresh
        ).run();

        // The returned backend is the one assembled before the updates ran; the updates act on the
        // same entity, label and statistics objects it holds.
        return result;

    }

    /**
     * Detects whether automatic data change detection is available, by checking the database edition and whether
     * the last committed transaction can be read.
     */
    @Override
    protected InfoDTO$StoreDTO$DetectDataChanges detectDataChanges() {
        // The read transaction is closed on exit. Community edition gives UNAVAILABLE; enterprise
        // without a readable last transaction id gives DISABLED; enterprise with one gives
        // ENABLED.
        try (Neo4jTransaction transaction = ((Neo4jSession) store).beginRead()) {
            if (Neo4jEdition.isEnterprise(transaction)) {
                if (transaction.getLastCommittedTransactionId().isPresent()) {
                    Logger.debug("Data change detection is enabled");
                    return InfoDTO$StoreDTO$DetectDataChanges.ENABLED;
                } else {
                    Logger.warn("Automatic data change detection not available if last committed transaction is not readable.");
                    return InfoDTO$StoreDTO$DetectDataChanges.DISABLED;
                }
            } else {
                Logger.warn("Automatic data change detection not available in neo4j community edition.");
                return InfoDTO$StoreDTO$DetectDataChanges.UNAVAILABLE;
            }
        }
    }

    /**
     * Ignores the scope and always returns the one session this context was built with.
     */
    public Neo4jSession getSession(DataInstance scope) {
        return (Neo4jSession) store;
    }

    @Override
    public RequestContext createPage(Request db, ContextAttributes headers, RequestBody rbody) {
        // Roles are re-read from the database each time a page is created. The raw request body is
        // stored so the request context can reach it through the attributes.
        headers.put(ContextAttributes.ROLES, readInfoSet());
        headers.put(ContextAttributes.REQUEST_BODY, rbody);

        // Throws MissingContextException when no backend is present.
        return Neo4jRequestContext.create(
                db, (ContextBackend) getBackend().orElseThrow(MissingContextException::new), headers,
                environment.getExecutor(), (Neo4jSession) store);
    }
    /**
     * This scope is passed to every model builder and to the context session here.
     */
    private static final Scope DEFAULT_SCOPE = Scope.DEFAULT;

    /**
     * An absent last committed id is returned as 0.
     */
    protected long readLastTransactionId(DataInstance scope, Neo4jSession session) {
        try (Neo4jTransaction readTransaction = session.beginRead()) {
            return readTransaction.getLastCommittedTransactionId().orElse((long) 0);
        }
    }

    @Override
    protected DataModel readRootModel() {
        // Reads the stored model id in a read transaction and maps it to a DataModel, or to
        // ContextId.DEFAULT_MODEL when none is stored. The transaction is committed before it is
        // closed.
        try (Neo4jTransaction utilTransaction = (Neo4jTransaction) ((Neo4jSession) store).beginTransaction(
                TransactionMode.READ)) {

            DataModel rootModel = utilTransaction.readModelId().map(
                            ContextId::toModel)
                    .orElse(
                            ContextId.DEFAULT_MODEL);
            utilTransaction.commit();
            return rootModel;
        }
    }

    @Override
    protected Set<RoleName> readInfoSet() {
        // Follows the same pattern as readRootModel: roles read in a read transaction are
        // converted through ContextId.toRole into a set, and an empty role list gives an empty
        // set.
        try (Neo4jTransaction utilTransaction = (Neo4jTransaction) ((Neo4jSession) store).beginTransaction(
                TransactionMode.READ)) {
            Set<RoleName> infoModel = utilTransaction.readRoles().stream()
                    .map(
                            ContextId::toRole)
                    .collect(Collectors.toSet());
            utilTransaction.commit();
            return infoModel;
        }
    }

    @Override
    protected DataInstance getMetaModel() {
        // The meta model instance is derived from the session's database name.
        return ContextId.toInstance(((Neo4jSession) store).getDatabaseName());
    }

    @Override
    protected long lastTransactionId(DataInstance scope, Object session) {
        // Casts the untyped session from the parent; a session that is not a Neo4jSession throws
        // ClassCastException here.
        return readLastTransactionId(scope, (Neo4jSession) session);
    }

    @Override
    public Object getStore(DataInstance scope) {
        return getSession(scope);
    }

    @Override
    protected ContextSession createContext(LockService readLockService, DataInstance scope, Object session) {
        // Bridges the parent's untyped hook to openContext.
        return openContext(readLockService, scope, (Neo4jSession) session);
    }
}
