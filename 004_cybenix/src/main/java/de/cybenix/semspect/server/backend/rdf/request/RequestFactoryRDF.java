package de.cybenix.semspect.server.backend.rdf.request;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.context.RdfDatabaseContext;
import de.cybenix.semspect.server.backend.rdf.context.RdfLockingContext;
import de.cybenix.semspect.server.backend.rdf.configuration.AppConfigFactory;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreGenerationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreInitializer;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerialization;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerializationStore;
import de.cybenix.semspect.server.core.action.DefaultActionFactory;
import de.cybenix.semspect.server.core.action.DefaultExceptionMapper;
import de.cybenix.semspect.server.core.action.ExceptionMapper;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.SimpleContextState;
import de.cybenix.semspect.server.core.error.BackendNotInitializedException;
import de.cybenix.semspect.server.core.error.NoDatabasesException;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTO;
import de.cybenix.semspect.server.core.model.database.Status;
import de.cybenix.semspect.server.core.request.QueryResultFunction;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.request.ResultRequest;
import de.cybenix.semspect.server.core.request.ThrowingQueryHandler;
import de.cybenix.utils.pair.Pair2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.collections.api.block.function.Function2;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class RequestFactoryRDF implements RequestExecutor2 {

    private static final String TEMP_DIRECTORY = "/tmp/a_directory/";

    private final DatabaseRegistry databaseRegistry;
    private final BaseConverter configConverter;
    private final ConfigurableApplicationContext applicationContext;
    private final Path indicesDirectory;
    private final DataSourceProvider dataSourceProvider;

    @Autowired
    private AppConfigFactory appConfigFactory;

    static {
        try {
            FileUtils.deleteDirectory(new File(TEMP_DIRECTORY));
        } catch (IOException e) {
            // ignore
        }
    }

    public RequestFactoryRDF(
            DatabaseRegistry databaseRegistry,
            BaseConverter configConverter,
            ConfigurableApplicationContext applicationContext,
            SemStoresConfiguration configuration,
            DataSourceProvider dataSourceProvider
    ) {
        this.databaseRegistry = databaseRegistry;
        this.configConverter = configConverter;
        this.applicationContext = applicationContext;
        this.dataSourceProvider = dataSourceProvider;

        // Every registered database gets one request at construction, so all of them are loaded
        // before the first client request arrives.
        for (Pair2 entry : this.databaseRegistry.listDatabases()) {
            // Load databases to memory
            SessionParameters parameters = SessionParameters
                    .create()
                    .put(SessionParameters.FRONTEND_DATA_VERSION, ModelFactory.UNKNOWN)
                    .put(SessionParameters.DATASTORE, ModelFactory.scopeIdentifierOf((String) entry.key()))
                    .put(SessionParameters.SKIP_OFFLINE_CHECK, false);
            // SKIP_OFFLINE_CHECK is false here, so the offline check in createRequest is skipped
            // and a database that is still offline does not abort startup. getResult() blocks
            // until the load has finished.
            newRequest(parameters, f -> f).execute().getBody();
        }

        // Construction fails if no indices directory can be computed from the managed
        // configuration.
        indicesDirectory = configuration
                .getManaged()
                .computeIndicesDirectoryAsPath()
                .orElseThrow();
    }

    @Override
    public <T> ResultRequest<T> newRequest(
            SessionParameters parameters,
           QueryResultFunction<T> resultFunction,
            Object ... optionalArgs) {
        RdfDatabaseContext context = createRdfContext(parameters);

        // The offline check runs only when SKIP_OFFLINE_CHECK is true; createRequest reads it with
        // getOrThrow, so every caller must set it.
        if (parameters.getOrThrow(SessionParameters.SKIP_OFFLINE_CHECK)) {
            // Falls back to the registry's default database and throws NoDatabasesException when
            // none is registered.
            ScopeIdentifier activeDatabase = parameters.getOrDefault(
                    SessionParameters.DATASTORE,
                    databaseRegistry.getDefaultDatabase().orElseThrow(NoDatabasesException::new)
            );

            DatabaseMetaInfoDTO metaInfo = context.getDatabaseInfo(activeDatabase);
            if (metaInfo.getIndex().getStatus() == Status.OFFLINE) {
                List<OperationDTO> operations = metaInfo.getOperations();
                if (operations.isEmpty()) {
                    throw new BackendNotInitializedException("No data has been uploaded yet.");
                } else if (operations.get(0).getStatus().isRunningState()) {
                    throw new BackendNotInitializedException("Indices are still being generated for the provided data.");
                } else {
                    throw new BackendNotInitializedException("An error occurred while generating the indices for the provided data.");
                }
            }
        }

        return new ResultRequest<>(
                createContextManager(parameters),
                createExceptionMapper(),
                createResultMapper(),
                resultFunction
        );
    }

    @Override
    public DatabaseMetaInfoDTO getDatabaseMetaInfo(ScopeIdentifier database) {
        RdfDatabaseContext context = getDefaultContext();
        return context.getDatabaseInfo(database);
    }

    @Override
    public List<DatabaseMetaInfoDTO> listDatabases() {
        RdfDatabaseContext context = getDefaultContext();
        return context.listDatabases();
    }

    @Override
    public OperationDTO generateDatabase(
            ScopeIdentifier scope,
            List<String> rdfFiles,
            String contentDescription
    ) {
        DatabaseContext oldContext = databaseRegistry.getDatabase(scope);
        RdfDatabaseContext masterContext = getDefaultContext();
        // The replacement context gets the next data version. Example: an old version of 3 builds
        // the new context with 4.
        int dataVersion = oldContext.getDataVersion() + 1;
        SemStoreConfiguration config = configConverter.convertToSubtype(
                oldContext.getSemStoreConfiguration(),
                SemStoreConfiguration.class
        );
        // The configuration taken from the old context is switched to generation mode and pointed
        // at the new RDF files.
        config.setMode(StartupMode.GENERATE.name());
        config.getGenerationConfig().setDataSourceProvider(dataSourceProvider);
        config.getGenerationConfig().setRdfDataSources(rdfFiles);
        config.setContentDescription(contentDescription);

        return masterContext.hotswapDatabase(
                scope,
                metaInfo -> {
                    config.setTimestamp(metaInfo.getTimestamp());
                    config.setContentDescription(metaInfo.getDescription());

                    DatabaseContext newContext = SemStoreInitializer
                            .create(
                                    oldContext.getStoreIndex(),
                                    appConfigFactory.create(config),
                                    dataVersion,
                                    indicesDirectory,
                                    oldContext.getMetadata()
                            )
                            .getDatabase(applicationContext);
                    SemStoreConfiguration newConfig = newContext.getSemStoreConfiguration();
                    // Saved only after the new context is built, using the new context's version,
                    // metadata and configuration. If building throws, nothing is written.
                    new DatabaseSerializationStore(indicesDirectory).save(new DatabaseSerialization()
                            .setDataVersion(newContext.getDataVersion())
                            .setMetadata(newContext.getMetadata())
                            .setSemStoreConfiguration(newConfig));
                    return newContext;
                },
                contentDescription
        );
    }

    @Override
    public DatabaseMetaInfoDTO createDatabase(
            ScopeIdentifier scope,
            @Nullable String caption,
            @Nullable String contentDescription,
            Map<String, Object> indexingConfig,
            Map<String, Object> explorationConfig
    ) {
        return createRdfContext(SessionParameters.create().put(SessionParameters.DATASTORE, scope))
                .createDatabase(scope, caption, contentDescription, indexingConfig, explorationConfig);
    }

    private static SemStoreConfiguration buildConfiguration(
            ScopeIdentifier scope,
            @Nullable String caption,
            @Nullable String contentDescription,
            Map<String, Object> indexingConfig,
            Map<String, Object> explorationConfig,
            BaseConverter configConverter
    ) {
        Object indexing = explorationConfig.get("indexing");
        Object exploration = explorationConfig.get("exploration");

        SemStoreConfiguration config = new SemStoreConfiguration();
        config.setDatabase(scope.asString());

        if (indexing != null) {
            SemStoreGenerationConfig generationConfig = configConverter
                    .convert(indexing, SemStoreGenerationConfig.class);
            config.setIndexing(generationConfig);
        }

        if (exploration != null) {
            SemStoreInitializationConfig initializationConfig = configConverter
                    .convert(explorationConfig.get("exploration"), SemStoreInitializationConfig.class);
            config.setExploration(initializationConfig);
        }

        if (caption != null) {
            config.setDatabaseCaption(caption);
        }

        if (contentDescription != null) {
            config.setContentDescription(contentDescription);
        }
        return config;
    }

    @Override
    public void dropDatabase(ScopeIdentifier scope) {
        createRdfContext(SessionParameters.create().put(SessionParameters.DATASTORE, scope))
                .deleteDatabase(scope);
    }

    /**
     * Every request gets its own RDF context; the locking context wraps its open, refresh, close
     * and reset callbacks.
     */
    private OperationContext createContextManager(SessionParameters parameters) {
        RdfDatabaseContext rdfContext = createRdfContext(parameters);

        Function2<OperationContext, RouteName, RequestContext> requestContextFunction =
                (Function2 & Serializable) (contextManager, routeName) -> rdfContext.execute((OperationContext) contextManager, parameters.copy(), (RouteName) routeName);

        return RdfLockingContext.create(
                SimpleContextState.of(
                        () -> rdfContext.start(parameters),
                        () -> rdfContext.findContext(parameters),
                        () -> rdfContext.stop(parameters),
                        rdfContext::dispose,
                        requestContextFunction
                ),
                DefaultActionFactory::create,
                rdfContext.getDatabase(parameters.find(SessionParameters.DATASTORE)
                        .orElseGet(() -> databaseRegistry.getDefaultDatabase().orElseThrow(NoDatabasesException::new)))
        );
    }

    private RdfDatabaseContext createRdfContext(SessionParameters parameters) {
        return new RdfDatabaseContext(
                databaseRegistry,
                parameters,
                configConverter,
                applicationContext
        );
    }

    /**
     * Uses empty session parameters, with no datastore selected, for calls that name the database
     * themselves or cover all databases.
     */
    private RdfDatabaseContext getDefaultContext() {
        return createRdfContext(SessionParameters.create());
    }

    private static ThrowingQueryHandler createResultMapper() {
        return new ThrowingQueryHandler();
    }

    private static ExceptionMapper createExceptionMapper() {
        return DefaultExceptionMapper.createDefault();
    }
}
