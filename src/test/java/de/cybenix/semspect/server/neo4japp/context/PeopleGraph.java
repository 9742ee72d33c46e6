package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.DefaultActionFactory;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.NoLicenceServerContext;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.SimpleContextState;
import de.cybenix.semspect.server.core.context.UserContext;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.request.BackendDataVersionAction;
import de.cybenix.semspect.server.neo4japp.database.Neo4jDatabase;
import de.cybenix.semspect.server.neo4japp.procedure.Procedures;
import de.cybenix.semspect.server.neo4japp.procedure.RequestFactoryNeo4j;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

/**
 * Test helper: a Neo4j 4.4 host over a small graph of people and cities, with the plug-in's procedures registered and its
 * user context opened as the service initializer does once the licence check has passed (over the server context that
 * holds no licence): a procedure call finds that context, and its licence checks still refuse.
 */
public class PeopleGraph implements AutoCloseable {

    public static final String PEOPLE = "CREATE (ada:Person {name: 'Ada', age: 36}), (bob:Person {name: 'Bob', age: 41}),"
            + " (eve:Person {name: 'Eve', age: 29}), (berlin:City {name: 'Berlin'}), (paris:City {name: 'Paris'}),"
            + " (ada)-[:KNOWS]->(bob), (bob)-[:KNOWS]->(eve), (ada)-[:LIVES_IN]->(berlin), (bob)-[:LIVES_IN]->(berlin),"
            + " (eve)-[:LIVES_IN]->(paris)";

    public final Neo4j neo4j;
    public final GraphDatabaseService db;
    public final TransactionalGraph graph;
    private final Neo4jContext context;
    private final LockingNeo4jContext operations;
    private final SessionParameters parameters = RequestFactoryNeo4j.createRequestParameters("", List.of(), null,
            ModelFactory.IGNORE, Map.of());

    public PeopleGraph() throws Exception {
        this(PEOPLE);
    }

    public PeopleGraph(String fixture) throws Exception {
        neo4j = Neo4jBuilders.newInProcessBuilder().withConfig(BoltConnector.enabled, false).withProcedure(Procedures.class)
                .withFixture(fixture).build();
        db = neo4j.defaultDatabaseService();
        graph = TransactionalGraph.create(Neo4jDatabase.open(db));
        context = new Neo4jContext(graph, parameters);
        operations = LockingNeo4jContext.create(SimpleContextState.of(() -> context.start(parameters),
                () -> context.findContext(parameters), () -> context.stop(parameters), context::dispose,
                (manager, name) -> context.execute(manager, parameters.copy(), name)), DefaultActionFactory::create, graph);
        // the context is built inside a transaction of the graph, as the initializer runs in the first request's (init)
        try (var transaction = operations.open(AccessMode.READ_WRITE, BackendDataVersionAction.INITIALIZE_BACKEND_DATA_VERSION,
                RouteName.INIT)) {
            NoLicenceServerContext.open(context, BackendType.NEO4J);
            transaction.commit();
        }
    }

    /**
     * Runs an action inside a transaction of the user's context, as the request executor does; the action is built from
     * the request context as the program's action factory builds it, after that factory's licence checks.
     */
    public DataTransferObject run(AccessMode mode, BackendDataVersionAction version, RouteName route,
                                  Function<UserContext, Action<?>> action) {
        try (var transaction = operations.open(mode, version, route)) {
            try {
                DataTransferObject result = action.apply(operations).execute();
                transaction.commit();
                return result;
            } catch (Throwable e) {
                transaction.rollback();
                throw e;
            }
        }
    }

    /** The answer as the client reads it: the program's JSON form. */
    public static JsonNode json(DataTransferObject answer) throws Exception {
        return new ObjectMapper().readTree(ConverterFactory.createJsonConverter().toJson(answer));
    }

    public DataTransferObject read(RouteName route, Function<RequestContext, Action<?>> action) {
        return run(AccessMode.READ, BackendDataVersionAction.DO_NOT_UPDATE_BACKEND_DATA_VERSION, route, u -> action.apply(u.getRequestContext()));
    }

    /** A route that writes; paths and user data also change the data version. */
    public DataTransferObject write(RouteName route, BackendDataVersionAction version, Function<RequestContext, Action<?>> action) {
        return run(AccessMode.READ_WRITE, version, route, u -> action.apply(u.getRequestContext()));
    }

    @Override
    public void close() {
        try {
            neo4j.close();
        } finally {
            NoLicenceServerContext.remove();
        }
    }
}
