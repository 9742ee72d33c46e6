package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.input.source.RDFInput;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.configuration.AppConfigFactory;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresInitializer;
import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.DefaultActionFactory;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.NoLicenceServerContext;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SimpleContextState;
import de.cybenix.semspect.server.core.context.UserContext;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.JacksonConverter;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.database.Status;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.view.rest.SemSpectServer;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.store.exploration.StoreBuilder;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * Test helper: the REST server over {@code examples/people.ttl}, begun behind the licence check. The start-time
 * initializer that checks the licence is left out; the database is built by the program's own initializer, and the
 * default user's context is built and registered as the service initializer does once the check has passed.
 */
public class PeopleServer implements AutoCloseable {

    public final ConfigurableApplicationContext context;
    public final String base;
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /** The arguments are further Spring arguments, after the ones of the example database. */
    public PeopleServer(Path dir, String... arguments) throws Exception {
        Files.createDirectories(dir.resolve("managed"));
        context = new SpringApplicationBuilder(SemSpectServer.class, BehindTheLicenceCheck.class)
                .initializers(c -> c.getBeanFactory().registerSingleton("leaveOutTheLicenceCheck", new LeaveOutTheLicenceCheck()))
                .run(Stream.concat(Stream.of("--server.port=0",
                        "--semspect.rdf.managed.indicesDirectory=" + dir.resolve("managed"),
                        "--semspect.rdf.databases[0].database=people",
                        "--semspect.rdf.databases[0].mode=generate",
                        "--semspect.rdf.databases[0].indicesDirectory=" + dir.resolve("indices"),
                        "--semspect.rdf.databases[0].indexing.rdfDataSources=" + Paths.get("examples/people.ttl").toAbsolutePath()),
                        Stream.of(arguments)).toArray(String[]::new));
        base = "http://localhost:" + context.getEnvironment().getProperty("local.server.port") + "/api";
    }

    /** Sends a request with a JSON body (or none) in this client's HTTP session and returns the response. */
    public HttpResponse<String> send(String method, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Runs an action inside a transaction of the default user's context, as the request executor does; the action is
     * built from the request context as the program's action factory builds it, after that factory's licence checks.
     */
    public DataTransferObject run(AccessMode mode, RouteName route, Function<RequestContext, Action<?>> action) {
        return run(mode, BackendDataVersionAction.DO_NOT_UPDATE_BACKEND_DATA_VERSION, route,
                operations -> action.apply(operations.getRequestContext()));
    }

    /** As above, with the action built from the user's context itself (reload and reload configuration take it). */
    public DataTransferObject run(AccessMode mode, BackendDataVersionAction version, RouteName route,
                                  Function<UserContext, Action<?>> action) {
        // the parameters of a request without language, session or database, as the handlers build them
        var parameters = ContextFactory.create("", List.of(), null, ModelFactory.IGNORE, new CategoryConfigDTO(), null)
                .put(SessionParameters.MAX_OBJECTS, 1000L);
        var rdfContext = new RdfDatabaseContext(context.getBean(DatabaseRegistry.class), parameters, null, null);
        var operations = RdfLockingContext.create(SimpleContextState.of(() -> rdfContext.start(parameters),
                () -> rdfContext.findContext(parameters), () -> rdfContext.stop(parameters), rdfContext::dispose,
                (manager, name) -> rdfContext.execute(manager, parameters.copy(), name)),
                DefaultActionFactory::create, rdfContext.getDatabase(rdfContext.getDefaultScope()));
        try (var transaction = operations.open(mode, version, route)) {
            try {
                DataTransferObject result = action.apply(operations).execute();
                transaction.commit();
                return result;
            } catch (Throwable failure) {
                transaction.rollback();
                throw failure;
            }
        }
    }

    /**
     * Behind the licence check, what a managed database's generation yields after it: the database {@code id} at the
     * data version, over a store built by the program's builder from the inputs in the directory of that version.
     */
    public DatabaseContext managedDatabase(String id, String caption, List<RDFInput> inputs, int version) {
        Path index = Paths.get(context.getBean(SemStoresConfiguration.class).getManaged().getIndicesDirectory(), id, "index-" + version % 2);
        StoreBuilder.buildStore(inputs, index, PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        var config = new SemStoreConfiguration().setDatabase(id).setIndicesDirectory(index);
        config.setDatabaseCaption(caption);
        return new DatabaseContext(StoreBuilder.loadStoreFromPath(index), -1, context.getBean(AppConfigFactory.class).create(config),
                Status.READY, version, new HashMap<>());
    }

    /** The database's latest operation once it has finished (they run on their own thread). */
    public OperationDTO finishedOperation(String id) throws InterruptedException {
        for (int tries = 0; ; tries++) {
            OperationDTO last = context.getBean(RequestExecutor2.class).getDatabaseMetaInfo(ModelFactory.scopeIdentifierOf(id)).getOperations().get(0);
            if (!last.getStatus().isRunningState() || tries == 600) {
                return last;
            }
            Thread.sleep(50);
        }
    }

    @Override
    public void close() {
        context.close();
        NoLicenceServerContext.remove();
    }

    /** A source of the application, not a scanned configuration, so that no other application picks it up. */
    static class BehindTheLicenceCheck {
        @Bean
        DatabaseRegistry databaseRegistry(SemStoresConfiguration configuration, AppConfigFactory appConfigFactory,
                                          JacksonConverter converter) throws Exception {
            // the store is built by the program's builder; its initializer checks the licence first
            var config = configuration.getDatabases().get(0);
            StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), config.getIndicesDirectory(),
                    PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
            var database = new DatabaseContext(StoreBuilder.loadStoreFromPath(config.getIndicesDirectory()), 0,
                    appConfigFactory.create(config), Status.READY, 0, new HashMap<>());
            var registry = new DatabaseRegistry(new ArrayList<>(List.of(database)), configuration.getManaged());
            NoLicenceServerContext.open(new RdfDatabaseContext(registry, SessionParameters.create(), converter, null), BackendType.RDF);
            return registry;
        }

        @Bean
        DataSourceProvider defaultDataSourceProvider() {
            return DataSourceProvider.DEFAULT;
        }
    }

    static class LeaveOutTheLicenceCheck extends TypeExcludeFilter {
        @Override
        public boolean match(MetadataReader reader, MetadataReaderFactory factory) {
            return reader.getClassMetadata().getClassName().equals(SemStoresInitializer.class.getName());
        }
    }
}
