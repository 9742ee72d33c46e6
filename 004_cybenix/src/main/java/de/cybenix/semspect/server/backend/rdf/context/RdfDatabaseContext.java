/*
 * Manages the RDF databases behind the server: it builds per-user service contexts on top of a
 * database context, creates, hotswaps and deletes databases, and reports their metadata. Creation,
 * hotswap and deletion each run as an operation in the registry's operation list that moves to
 * ONGOING and then to DONE or failed. Hotswap builds the replacement database and the new service
 * contexts on a separate thread. It then publishes each context under its per-scope lock from the
 * registry and swaps the database inside a read-write key on the old one. Data versions are always
 * read as the computed key of a read transaction.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.ExplorationKey;
import de.cybenix.semspect.server.backend.rdf.configuration.AppConfigFactory;
import de.cybenix.semspect.server.backend.rdf.configuration.PresentationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreGenerationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializer;
import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.backend.rdf.configuration.verifier.DatabaseNameWhitelistVerifier;
import de.cybenix.semspect.server.backend.rdf.service.DatatypeDefinitionBuilder;
import de.cybenix.semspect.server.backend.rdf.service.ExplorationTreeBuilder;
import de.cybenix.semspect.server.backend.rdf.service.PayloadResolverImpl;
import de.cybenix.semspect.server.backend.rdf.service.PropertyDefinitionBuilder;
import de.cybenix.semspect.server.backend.rdf.service.RdfHierarchyBuilder;
import de.cybenix.semspect.server.backend.rdf.service.RdfTransactionStore;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerialization;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerializationStore;
import de.cybenix.semspect.server.backend.rdf.dossier.definition.ValueTypeResolver;
import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.action.ActionDependencies;
import de.cybenix.semspect.server.core.action.CustomCategoryInitAction;
import de.cybenix.semspect.server.core.action.CustomCategoryInitializer;
import de.cybenix.semspect.server.core.action.DeleteAllUserDataAction;
import de.cybenix.semspect.server.core.action.Initializer;
import de.cybenix.semspect.server.core.action.SavedExplorationInitializer;
import de.cybenix.semspect.server.core.context.ContextFactory;
import de.cybenix.semspect.server.core.context.BaseContext;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.OperationContext2;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.operation.Operation2;
import de.cybenix.semspect.server.core.context.operation.OperationStatus;
import de.cybenix.semspect.server.core.context.operation.OperationType;
import de.cybenix.semspect.server.core.context.operation.StatusEnum;
import de.cybenix.semspect.server.core.error.BackendNotInitializedException;
import de.cybenix.semspect.server.core.error.DatabaseConflictException;
import de.cybenix.semspect.server.core.error.DatabaseNotFoundException;
import de.cybenix.semspect.server.core.error.NoDatabasesException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTO;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTOIndex;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.AttributeResolver;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStoreImpl;
import de.cybenix.semspect.server.core.explorations.DefaultSavedExplorationStore;
import de.cybenix.semspect.server.core.facet.FacetIndexImpl;
import de.cybenix.semspect.server.core.folders.FolderManager;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.NodeDetailsDossierFactory;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.component.label.LabelFormatter;
import de.cybenix.semspect.server.core.support.Stopwatch;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.category.resolution.CategoryResolverFactory;
import de.cybenix.semspect.server.core.category.resolution.RegexQuoter;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.transaction.TransactionType;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ConfigurableApplicationContext;
import org.tinylog.Logger;

/**
 * This context handles the database management.
 */
public class RdfDatabaseContext extends ContextFactory<DatabaseRegistry, DatabaseContext> {
    /**
     * Used only in createDatabase, both to look up the AppConfigFactory bean and to let the
     * initializer build the new database context.
     */
    private final ConfigurableApplicationContext springContext;
    /**
     * Turns the raw "indexing", "exploration" and "presentation" values of a create request into
     * typed configuration objects in buildConfiguration.
     */
    private final BaseConverter configDeserializer;

    public RdfDatabaseContext(DatabaseRegistry registry, SessionParameters sessionParameters, BaseConverter configDeserializer, ConfigurableApplicationContext springContext) {
        super(registry);
        this.springContext = springContext;
        this.configDeserializer = configDeserializer;
        // Operation tracking is only set up when a registry is given, and it is pointed at the
        // managed indices directory.
        if (registry != null) {
            this.registry.initOperations(Path.of(registry.getManagedConfiguration().getIndicesDirectory()));
        }
    }

    /**
     * createServiceContext casts its base context back to RdfUserContext, so base contexts passed
     * to it must come from this method.
     */
    protected BaseContext createContext(ServerContext serverContext, ScopeIdentifier scopeIdentifier, DatabaseContext database) {
        return RdfUserContext.create(database, serverContext, scopeIdentifier);
    }

    /**
     * Initializes the services of a scope on the given base context.
     *
     * @param scopeIdentifier     scope identifier of the database
     * @param scopedIdentifier    scoped identifier of the user context
     * @param rootScope           scope path
     * @param disableCategories   custom category status
     * @param baseContext         the base context
     * @return the root context
     */
    @Override
    protected OperationContext2 createServiceContext(ScopeIdentifier scopeIdentifier,
                                                 ScopedIdentifier scopedIdentifier,
                                                 RootScope rootScope,
                                                 boolean disableCategories,
                                                 BaseContext baseContext) {
        // The build order matters: the definition graph and the property store feed the attribute
        // types, the definition store, the facet index and the label formatter built below.
        var databaseContext = ((RdfUserContext) baseContext).getDatabase();
        KeyMapper keyMapper = databaseContext.getCaptionResolver();
        final LocalizedMessages messages = registry.getSemSpect().getUserConfig();
        final CategoryLabeler definitionGraph = ExplorationTreeBuilder.create(databaseContext, messages, keyMapper).buildGraph();
        final RelationGraph relationGraph = RdfHierarchyBuilder.create(databaseContext, messages, keyMapper).buildHierarchy();
        // The property store is built from the related predicates, collected into a set. Localized
        // values of a key are resolved through the database's caption lookup.
        final DossierPropertyStore propertyStore = NodeDetailsDossierFactory.create(databaseContext.getRelatedPredicates().collect(Collectors.toSet()), messages, keyMapper, key -> databaseContext.getLocalizedValues(key, databaseContext::getCaption), databaseContext::resolveImageUrl).buildDossier();

        // Attribute types merge the attributes the database service holds for this scope's string
        // id with the property store.
        var attributeTypes = AttributeTypes.ofAttributes(registry.getSemSpect().getDatabaseService().getAttributes(scopeIdentifier.asString()), propertyStore);
        // The category resolver receives the caption and description resolvers as suppliers, so
        // they are built from the presentation config only when the resolver asks for them.
        final DefinitionStore definitionStore = DatatypeDefinitionBuilder.create(databaseContext, definitionGraph, propertyStore, attributeTypes, ValueTypeResolver.createDefault(), CategoryResolverFactory.create(registry.getSemSpect().getDatabaseService().getCategories(scopeIdentifier.asString()), definitionGraph, () -> captionResolver(databaseContext), () -> descriptionResolver(databaseContext)), messages, keyMapper, Keyword.EMPTY).buildDefinitions();
        final DossierViewService dossierViewService = PropertyDefinitionBuilder.create(databaseContext, relationGraph, propertyStore, attributeTypes, ValueTypeResolver.createDefault(), messages, keyMapper, Keyword.EMPTY).buildPropertyTree();
        // The saved exploration, folder and custom category stores are each bound to the scoped
        // identifier of the user context being built.
        final var savedExplorations = DefaultSavedExplorationStore.create(registry.getSemSpect().getSavedExplorationFileStore(), scopedIdentifier);
        final var folders = FolderManager.create(registry.getSemSpect().getFolderFileStore(), scopedIdentifier);
        final var customCategories = CustomCategoryStoreImpl.create(registry.getSemSpect().getCustomCategoryFileStore(), scopedIdentifier);
        final var transactionStore = RdfTransactionStore.create(
                definitionGraph,
                propertyStore,
                databaseContext);
        final var facetIndex = FacetIndexImpl.build(definitionGraph, baseContext.getConfigurationLookup(), scopeIdentifier);
        // The root context bundles every service built above and is what this method returns;
        // getDetectDataChanges lets subclasses report their change detection.
        final var rootContext = RdfRootContext.create((RdfUserContext) baseContext,
                rootScope,
                definitionGraph,
                relationGraph,
                definitionStore,
                dossierViewService,
                propertyStore,
                savedExplorations,
                folders,
                customCategories,
                facetIndex,
                transactionStore,
                PayloadResolverImpl.of(databaseContext),
                getDetectDataChanges()
        );
        // Each service that is already built is wrapped with Memoize.constant, so the factory
        // hands out these instances. Messages and labels use the Keyword.EMPTY variant.
        var serviceFactory = new ServiceFactory(
                Memoize.constant(definitionStore),
                Memoize.constant(definitionGraph),
                Memoize.constant(facetIndex),
                Memoize.constant(LabelFormatter.create(messages.messagesFor(Keyword.EMPTY), definitionGraph)),
                Memoize.constant(dossierViewService),
                Memoize.constant(relationGraph),
                Memoize.constant(messages.messagesFor(Keyword.EMPTY)),
                keyMapper,
                BackendType.RDF);
        var actionDependencies = new ActionDependencies(definitionGraph, relationGraph, definitionStore, dossierViewService, savedExplorations, folders, customCategories, transactionStore, serviceFactory);

        Logger.info("Starting initialization");

        // Stored custom categories are reloaded before either initializer runs, so it works on the
        // persisted state.
        customCategories.reload();
        final Initializer customCategoryInitializer;
        // When categories are disabled, CustomCategoryInitAction is used with a fixed message.
        // Otherwise the full initializer is wired to the save actions of the action dependencies.
        if (disableCategories) {
            Logger.debug("Custom categories disabled by frontend. Disabling all custom categories");
            customCategoryInitializer = CustomCategoryInitAction.create(customCategories, "Disabled semspect labels because of missing user privileges.");
        } else {
            Logger.debug("Custom categories enabled.");
            customCategoryInitializer = CustomCategoryInitializer.create(customCategories, actionDependencies::customCategorySaveAction, actionDependencies::legacyCustomCategorySaveAction, serviceFactory);
        }
        customCategoryInitializer.initialize();

        // Folders and saved explorations are reloaded before the saved exploration initializer,
        // which receives both stores.
        folders.reload();
        savedExplorations.reload();

        SavedExplorationInitializer.create(savedExplorations, folders, actionDependencies::savedExplorationSaveAction).initialize();

        return rootContext;
    }

    /**
     * Attribute resolver for the caption properties of the database.
     *
     * @param databaseContext the database context
     * @return the attribute resolver
     */
    private static AttributeResolver captionResolver(DatabaseContext databaseContext) {
        // Each configured caption property is regex-quoted so it matches literally.
        // CoreSettings.notDefaultIdPattern is appended after them. For one caption property this
        // gives two patterns: the quoted property, then that pattern.
        var properties = Stream.concat(
                databaseContext.getPresentationConfig().getCaptionProperties()
                        .stream()
                        .map(RegexQuoter::quote)
                        .toList()
                        .stream(),
                Stream.of(CoreSettings.notDefaultIdPattern)
        ).collect(Collectors.toList());
        return new AttributeResolver().setRegex(properties);
    }

    /**
     * Attribute resolver for the description properties of the database.
     *
     * @param databaseContext the database context
     * @return the attribute resolver
     */
    private static AttributeResolver descriptionResolver(DatabaseContext databaseContext) {
        // Built like the caption resolver, but two patterns are appended after the quoted
        // description properties: notDefaultIdPattern, then quotedDefaultIdPattern.
        var properties = Stream.concat(
                databaseContext.getPresentationConfig().getDescriptionProperties()
                        .stream()
                        .map(RegexQuoter::quote)
                        .toList()
                        .stream(),
                Stream.of(
                        CoreSettings.notDefaultIdPattern,
                        CoreSettings.quotedDefaultIdPattern
                )
        ).collect(Collectors.toList());
        return new AttributeResolver().setRegex(properties);
    }

    /**
     * Indicates the data-changes detection implementation of the context.
     *
     * @return the change detection modes used by the backend.
     */
    protected InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        // The RDF backend reports UNAVAILABLE. A subclass can override this, and the value is
        // passed into every root context built by createServiceContext.
        return InfoDTO.StoreDTO.DetectDataChanges.UNAVAILABLE;
    }

    /**
     * Retrieve the database context for the given {@code scopeIdentifier}.
     *
     * @param scopeId the database identifier
     * @return the registered database context
     */
    public DatabaseContext getDatabase(ScopeIdentifier scopeId) {
        // Delegates to the inherited database registry; what happens for an unknown id depends on
        // that lookup.
        return database.getDatabase(scopeId);
    }

    @Override
    public RequestContext execute(OperationContext userContext,
                                        SessionParameters sessionParameters,
                                        RouteName routeName) {
        // Roles from getLocators (empty by default) and the route name are stored in the session
        // parameters before the context lookup.
        sessionParameters.put(SessionParameters.USER_ROLES, getLocators());
        sessionParameters.put(SessionParameters.ROUTE_NAME, routeName);

        // Fails with BackendNotInitializedException when no root context matches the session
        // parameters.
        var rootContext = findContext(sessionParameters).orElseThrow(BackendNotInitializedException::new);
        return RdfServerContext.create(userContext, sessionParameters, registry.getExecutor(), (RdfRootContext) rootContext);
    }

    /**
     * Read the data version of the current database configuration.
     *
     * @param scopeIdentifier     the scope identifier of the database
     * @param databaseContext     the managed database
     * @return the data version
     */
    protected long readDataVersion(ScopeIdentifier scopeIdentifier, DatabaseContext databaseContext) {
        // The key is opened as a read transaction and its computed key is the data version.
        // Try-with-resources closes the key even when computeKey throws.
        try (ExplorationKey key = databaseContext.begin(TransactionType.READ)) {
            long current = key.computeKey();
            key.commit();
            return current;
        }
    }

    /**
     * Returns the default user scope.
     *
     * @return the default root scope
     */
    @Override
    protected RootScope getDefaultUser() {
        // All requests without a user fall back to the fixed root scope "default_user".
        return ModelFactory.rootScopeOf("default_user");
    }

    /**
     * Locators applied to new requests.
     *
     * @return an empty set of locators
     */
    protected Set<Locator> getLocators() {
        // Empty here; a subclass can return the locators to put into each request's USER_ROLES.
        return Set.of();
    }

    @Override
    protected ScopeIdentifier getDefaultScope() {
        var defaultDatabase = database.getDefaultDatabase();
        // Throws NoDatabasesException when the registry has no default database.
        return defaultDatabase.orElseThrow(NoDatabasesException::new);
    }

    /**
     * Combined method to initialize a database part and perform initial hotswap of attached user contexts.
     *
     * @param scopeId database scope identifier
     * @param builder builds and initializes a new database context based on the given operation
     * @param message operation message
     * @return operation object, containing information about the new database context
     */
    public OperationDTO hotswapDatabase(ScopeIdentifier scopeId, Function<Operation2, DatabaseContext> builder, String message) {
        // The operation is started on the calling thread, so the DTO returned at the end already
        // refers to it.
        var databaseOperation = registry.getOperations().startOperation(scopeId, message, OperationType.IMPORT_CONTENT);
        // Affected user contexts are captured once, before the thread starts; only these are
        // rebuilt for the new database.
        Set<ScopedIdentifier> affectedScopes = registry.findContextsOf(scopeId);
        Logger.info("Hotswap affects following userContexts {}", affectedScopes);
        // runs the swap in a separate thread
        Runnable runner = () -> {
            // Try-with-resources closes the operation when the swap thread ends, whether it
            // succeeded or failed.
            try (Operation2 operation = databaseOperation) {
                try {
                    Logger.info("Initiated hotswap for database {}", scopeId.asString());
                    Stopwatch timer = Stopwatch.start();

                    registry.getOperations().updateStatus(databaseOperation, OperationStatus.create(StatusEnum.ONGOING));
                    // The builder receives the running operation and does the heavy work of
                    // building and initializing the new database context.
                    DatabaseContext databaseContext = builder.apply(operation);
                    // One new base context, with the registry's server context, is shared by all
                    // rebuilt user contexts. They are rebuilt with custom categories enabled
                    // (disableCategories false).
                    BaseContext backendContext = createContext(registry.getSemSpect(), scopeId, databaseContext);

                    // run initialization routine for all affected contexts
                    Set<OperationContext2> newContexts = affectedScopes.stream()
                            .map(ctx -> createServiceContext(scopeId, ctx, ctx.getScope(), false, backendContext))
                            .collect(Collectors.toSet());

                    // update localized database data to all new contexts
                    for (OperationContext2 ctx : newContexts) {
                        RootScope rootScope = ctx.getRootScope();
                        // Every affected context must have a lock. A missing one raises
                        // ServerError, which the catch below records as the operation's failure.
                        var lock = registry.getLocks().get(ctx.getScopedIdentifier());
                        if (lock == null) {
                            throw new ServerError();
                        }
                        lock.lock();
                        try {
                            // Under the context's lock, the new database's version is stored as
                            // both the local and the shared revision of the root scope before the
                            // context is published in the registry.
                            long databaseVersion = readDataVersion(scopeId, databaseContext);
                            backendContext.getRevisionStore().putLocal(rootScope, databaseVersion);
                            backendContext.getRevisionStore().putShared(rootScope, databaseVersion);
                            // update state info cache
                            registry.getContexts().put(ctx.getScopedIdentifier(), ctx);
                        } finally {
                            lock.unlock();
                        }
                    }

                    // register database context
                    registry.getInstances().put(scopeId, backendContext);
                    // keep old context
                    final var previous = database.getDatabase(scopeId);
                    // hotswap registered database
                    try (ExplorationKey key = previous.begin(TransactionType.READ_WRITE)) {
                        // The new database replaces the old one while a read-write key on the
                        // previous database is held, then the key commits.
                        database.addDatabase(scopeId, databaseContext);
                        key.commit();
                    }
                    // The old exploration store is closed only after the replacement is
                    // registered.
                    previous.getExplorationStore().close();

                    Logger.info("Finished hotswap for database {} in {}ms", scopeId.asString(), timer.elapsedMillis());
                    registry.getOperations().updateStatus(databaseOperation, OperationStatus.create(StatusEnum.DONE));
                } catch (Throwable e) {
                    // Any Throwable, errors included, ends up in the operation status; nothing is
                    // rethrown from the thread.
                    registry.getOperations().updateStatus(databaseOperation, OperationStatus.failed(e));
                }
            }
        };

        // The thread is named after the operation id and is not joined, so this method returns
        // while the swap is still running.
        new Thread(runner, "hotswap-" + databaseOperation.getId().asString()).start();

        // The DTO reflects the operation at start time; callers must poll the operation for
        // ONGOING, DONE or failed.
        return toOperationDTO(databaseOperation);
    }

    public List<DatabaseMetaInfoDTO> listDatabases() {
        // Each listed entry key becomes a scope identifier, and building its info reads a data
        // version through a read transaction.
        return database.listDatabases()
                .stream()
                .map(entry -> buildDatabaseInfo(ModelFactory.scopeIdentifierOf(entry.getKey())))
                .collect(Collectors.toList());
    }

    public DatabaseMetaInfoDTO getDatabaseInfo(ScopeIdentifier scopeId) {
        return buildDatabaseInfo(scopeId);
    }

    private DatabaseMetaInfoDTO buildDatabaseInfo(ScopeIdentifier scopeIdentifier) {
        var operations = registry.getOperations().getOperations(scopeIdentifier).stream()
                .map(o -> toOperationDTO(o))
                .collect(Collectors.toList());
        var context = database.getDatabase(scopeIdentifier);
        // The numeric data version is turned into its decimal string, e.g. 42 becomes "42".
        String dataVersion = "" + readDataVersion(scopeIdentifier, context);
        // Timestamp, content description and status form the index part, with the timestamp
        // formatted by CoreSettings.TIMESTAMP_FORMAT.
        var index = new DatabaseMetaInfoDTOIndex()
                .timestamp(context.getSemStoreConfiguration().getTimestamp().format(CoreSettings.TIMESTAMP_FORMAT))
                .contentDescription(context.getSemStoreConfiguration().getContentDescription())
                .status(context.getStatus());
        return new DatabaseMetaInfoDTO()
                .id(scopeIdentifier.asString())
                .databaseCaption(context.getSemStoreConfiguration().getDatabaseCaption())
                .dataVersion(dataVersion)
                .contentLanguages(context.getContentLanguages())
                .contentLanguageDefault(context.getContentLanguageDefault())
                .metadata(context.getMetadata())
                .index(index)
                .operations(operations);
    }

    public DatabaseMetaInfoDTO createDatabase(ScopeIdentifier scopeIdentifier,
                                              @Nullable String caption,
                                              @Nullable String contentDescription,
                                              Map<String, Object> parameters,
                                              Map<String, Object> configuration) {
        // Checks run before any operation is started: the name must pass the whitelist verifier,
        // and an existing database with this id raises DatabaseConflictException.
        Logger.info("Creating database {}", scopeIdentifier.asString());
        // verify whitelist
        new DatabaseNameWhitelistVerifier(scopeIdentifier.asString()).verify();
        // verify database availability
        if (database.findDatabase(scopeIdentifier).isPresent()) {
            throw new DatabaseConflictException(scopeIdentifier.asString());
        }
        // The content description, which may be null, becomes the operation's message.
        try (Operation2 operation = registry.getOperations().startOperation(scopeIdentifier, contentDescription, OperationType.CREATE_DATABASE)) {
            // Stays null until the path is computed, so the cleanup below deletes a directory only
            // once a path for this database exists.
            Path indicesDirectory = null;
            try {
                var config = buildConfiguration(scopeIdentifier, caption, contentDescription, configuration);

                registry.getOperations().updateStatus(operation, OperationStatus.create(StatusEnum.ONGOING));

                // Creation always uses the GENERATE startup mode and writes indices into the
                // database's own subdirectory.
                config.setMode(StartupMode.GENERATE.toString());
                indicesDirectory = getIndicesPath(scopeIdentifier);
                config.setIndicesDirectory(indicesDirectory.toAbsolutePath());
                SemStoreInitializer initializer = SemStoreInitializer.create(-1, springContext.getBean(AppConfigFactory.class).create(config), 0, indicesDirectory, parameters);
                var databaseContext = initializer.getDatabase(springContext);
                // The new context is registered before its serialization is saved, so a failure
                // while saving still leaves it registered while its directory is deleted.
                database.registerDatabase(scopeIdentifier, databaseContext);
                dispose();
                var semStoreConfiguration = databaseContext.getSemStoreConfiguration();
                // The serialization store is rooted at the managed indices directory itself, not
                // at this database's subdirectory.
                DatabaseSerializationStore store = new DatabaseSerializationStore(Paths.get(database.getManagedConfiguration().getIndicesDirectory()));
                store.save(new DatabaseSerialization()
                        .setDataVersion(databaseContext.getDataVersion())
                        .setMetadata(databaseContext.getMetadata())
                        .setSemStoreConfiguration(semStoreConfiguration));

                registry.getOperations().updateStatus(operation, OperationStatus.create(StatusEnum.DONE));
            } catch (Throwable e) {
                // Directory removal runs in try and the failure status in finally, so the status
                // is recorded even if the deletion throws an unchecked exception. The error is
                // then rethrown wrapped in IllegalStateException.
                try {
                    if (indicesDirectory != null) {
                        deleteDirectoryQuietly(indicesDirectory);
                    }
                } finally {
                    registry.getOperations().updateStatus(operation, OperationStatus.failed(e));
                }
                throw new IllegalStateException("Failed to create database " + scopeIdentifier.asString(), e);
            }
        }

        // Failures are rethrown, so this line and the info lookup below run only after a
        // successful creation.
        Logger.info("Finished creating database {}", scopeIdentifier.asString());
        // Info is built anew from the registered database, including a freshly read data version.
        return getDatabaseInfo(scopeIdentifier);
    }

    /**
     * Returns a database configuration containing all provided parameters.
     *
     * @param scopeIdentifier     database scope identifier
     * @param caption             database title
     * @param contentDescription  content description or summary
     * @param configuration       the indexing, exploration and presentation configuration
     * @return a database configuration object
     */
    private SemStoreConfiguration buildConfiguration(ScopeIdentifier scopeIdentifier,
                                                     @Nullable String caption,
                                                     @Nullable String contentDescription,
                                                     Map<String, Object> configuration) {
        // Missing keys, like a null caption or content description, leave the matching field of
        // SemStoreConfiguration at its default.
        Object indexingConfig = configuration.get("indexing");
        Object explorationConfig = configuration.get("exploration");
        Object presentationConfig = configuration.get("presentation");
        var config = new SemStoreConfiguration();
        config.setDatabase(scopeIdentifier.asString());
        if (indexingConfig != null) {
            config.setIndexing(configDeserializer.convert(indexingConfig, SemStoreGenerationConfig.class));
        }
        if (explorationConfig != null) {
            config.setExploration(configDeserializer.convert(explorationConfig, SemStoreInitializationConfig.class));
        }
        if (presentationConfig != null) {
            config.setPresentation(configDeserializer.convert(presentationConfig, PresentationConfig.class));
        }
        if (caption != null) {
            config.setDatabaseCaption(caption);
        }
        if (contentDescription != null) {
            config.setContentDescription(contentDescription);
        }
        return config;
    }

    public Path getIndicesPath(ScopeIdentifier scopeIdentifier) {
        // The database id is appended to the managed indices directory, e.g. "/data/indices" and
        // "movies" give "/data/indices/movies".
        return Paths.get(database.getManagedConfiguration().getIndicesDirectory(), scopeIdentifier.asString());
    }

    public void deleteDatabase(ScopeIdentifier scopeIdentifier) {
        // Throws DatabaseNotFoundException before any operation is started when the id is not
        // registered.
        if (database.findDatabase(scopeIdentifier).isEmpty()) {
            throw new DatabaseNotFoundException(scopeIdentifier.asString());
        }

        try (Operation2 operation = registry.getOperations().startOperation(scopeIdentifier, "", OperationType.DELETE_DATABASE)) {
            try {
                Logger.info("Deleting database {}", scopeIdentifier.asString());
                registry.getOperations().updateStatus(operation, OperationStatus.create(StatusEnum.ONGOING));
                // close exploration store
                database.getDatabase(scopeIdentifier).getExplorationStore().close();
                // The exploration store is closed before the database is removed from the
                // registry.
                database.removeDatabase(scopeIdentifier);

                // delete user data
                Set<ScopedIdentifier> affectedScopes = registry.findContextsOf(scopeIdentifier);
                Logger.info("User contexts affected by {}", affectedScopes);

                // For each affected user context, the lock is held while all of its user data is
                // deleted. A missing lock raises ServerError, which ends the deletion in the catch
                // below.
                for (var scope : affectedScopes) {
                    // remove user data
                    var affectedContextLock = registry.getLocks().get(scope);
                    if (affectedContextLock == null) {
                        throw new ServerError();
                    }
                    affectedContextLock.lock();
                    try {
                        var ctx = registry.getContexts().get(scope);
                        // remove user spec data
                        var removalAction = new DeleteAllUserDataAction(ctx.getSavedExplorationStore(),
                                ctx.getFolderService(),
                                ctx.getCustomCategoryStore(),
                                ctx.getModelAccess(),
                                ctx.getCategoryLabeler()
                        );
                        removalAction.deleteAllUserData();
                    } finally {
                        affectedContextLock.unlock();
                    }
                }

                // Locks of every scoped identifier belonging to this database are removed after
                // user data is gone, so they are no longer held by any loop above.
                dispose();

                // remove the locks of the database scope
                registry.getLocks().keySet().removeIf(s -> s.getScopeId().equals(scopeIdentifier));

                Path indicesDirectory = getIndicesPath(scopeIdentifier);
                // Deleting the index directory does not fail the operation on IOException; that
                // case is only logged.
                deleteDirectoryQuietly(indicesDirectory);
                // remove all operation info
                registry.getOperations().removeOperations(scopeIdentifier);
                registry.getOperations().updateStatus(operation, OperationStatus.create(StatusEnum.DONE));
            } catch (Throwable e) {
                // The failure is recorded in the operation status but not rethrown, so the caller
                // returns normally and the log line below is still written.
                registry.getOperations().updateStatus(operation, OperationStatus.failed(e));
            }
        }

        Logger.info("Deleted database {}", scopeIdentifier.asString());
    }

    /**
     * Only IOException is caught and logged; unchecked exceptions from the deletion propagate to
     * the caller.
     */
    private static void deleteDirectoryQuietly(Path indicesDirectory) {
        try {
            FileUtils.deleteDirectory(indicesDirectory.toFile());
        } catch (IOException e) {
            Logger.error("Was not able to delete indices directory. {}", e);
        }
    }

    @Override
    protected long computeDataVersion(ScopeIdentifier scopeIdentifier, DatabaseRegistry databaseRegistry) {
        // Bridges the generic base-class signature to the version of the registered database.
        return readDataVersion(scopeIdentifier, databaseRegistry.getDatabase(scopeIdentifier));
    }

    @Override
    protected DatabaseContext getDatabaseSettings(ScopeIdentifier scopeIdentifier) {
        // Settings for a scope are simply its registered database context.
        return getDatabase(scopeIdentifier);
    }

    @Override
    protected BaseContext createBaseContext(ServerContext serverContext, ScopeIdentifier scopeIdentifier, DatabaseContext databaseContext) {
        // Bridges the generic signature to the typed createContext.
        return createContext(serverContext, scopeIdentifier, databaseContext);
    }


}
