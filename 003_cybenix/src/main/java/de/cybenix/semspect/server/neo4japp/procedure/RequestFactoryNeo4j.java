/*
 * Builds the request objects that procedures run against a Neo4j database. createRequestParameters
 * collects language, data languages, session id, data version and category config into
 * SessionParameters. createRequest then combines a locking context manager, an exception mapper, a
 * result mapper and the output wrapper's mapResult into a ResultRequest. The context manager wraps
 * the database in a TransactionalGraph and delegates each lifecycle step of a SimpleContextState
 * to one Neo4jContext built with the same parameters.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.action.DefaultActionFactory;
import de.cybenix.semspect.server.core.action.DefaultExceptionMapper;
import de.cybenix.semspect.server.core.action.ExceptionMapper;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SimpleContextState;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.KeywordFactory;
import de.cybenix.semspect.server.core.request.DefaultResultMapper;
import de.cybenix.semspect.server.core.request.ResultRequest;
import de.cybenix.semspect.server.neo4japp.context.Neo4jContext;
import de.cybenix.semspect.server.neo4japp.context.LockingNeo4jContext;
import de.cybenix.semspect.server.neo4japp.database.Neo4jDatabase;
import de.cybenix.semspect.server.neo4japp.handling.ErrorLoggingHandler;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OWObject;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OutputWrapper;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.memo.Memoize;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.eclipse.collections.api.block.function.Function2;
import org.neo4j.graphdb.GraphDatabaseService;

/**
 * Factory class to create requests.
 */
public class RequestFactoryNeo4j {


    public static SessionParameters createRequestParameters(String language,
                                                             List<String> dataLanguages,
                                                             @Nullable String sessionId,
                                                             DataVersionId dataVersion,
                                                             Map<String, Object> categoryConfig) {
        // The session id is nullable and goes through putMapped with
        // ModelFactory::sessionIdentifierOf instead of put. The category config map is not
        // converted here; the conversion is handed to Memoize.lazy as a supplier.
        return SessionParameters.create()
            .put(SessionParameters.LANGUAGE, KeywordFactory.create(language))
            .put(SessionParameters.DATA_LANGUAGES, dataLanguages.stream().map(KeywordFactory::create).collect(Collectors.toList()))
            .putMapped(SessionParameters.SESSION_ID, sessionId, ModelFactory::sessionIdentifierOf)
            .put(SessionParameters.FRONTEND_DATA_VERSION, dataVersion)
            .put(SessionParameters.CATEGORY_CONFIG, Memoize.lazy(() -> ProcedureParamConverter.toCategoryConfig(categoryConfig)));
    }

    public static ResultRequest<Stream<OWObject>> createRequest(GraphDatabaseService db,
                                                                SessionParameters parameters) {
        var contextManager = createContextManager(db, parameters);
        var exceptionMapper = createExceptionMapper();
        var resultMapper = createResultMapper();
        // A new OutputWrapper is created for each request, and its mapResult supplies the mapping
        // to the Stream of OWObject declared in the return type.
        var owFactory = OutputWrapper.create();
        return new ResultRequest<>(contextManager, exceptionMapper, resultMapper, owFactory::mapResult);
    }

    private static OperationContext createContextManager(GraphDatabaseService db,
                                                         SessionParameters parameters) {
        // The same graph is passed to the Neo4jContext and to LockingNeo4jContext below.
        var graph = TransactionalGraph.create(Neo4jDatabase.open(db));
        var neo4jContainerFactory = new Neo4jContext(graph, parameters);
        // Start, find, stop and execute each close over the same parameters object. Only execute
        // receives parameters.copy(), and dispose is passed directly as a method reference.
        var neo4jContextManager = SimpleContextState.of(
            () -> neo4jContainerFactory.start(parameters),
            () -> neo4jContainerFactory.findContext(parameters),
            () -> neo4jContainerFactory.stop(parameters),
            neo4jContainerFactory::dispose,
            (Function2<OperationContext, RouteName, RequestContext> & Serializable) (contextManager, route) ->
                neo4jContainerFactory.execute(contextManager, parameters.copy(), route)
        );
        return LockingNeo4jContext.create(neo4jContextManager, DefaultActionFactory::create, graph);
    }

    private static DefaultResultMapper createResultMapper() {
        return new DefaultResultMapper();
    }

    private static ExceptionMapper createExceptionMapper() {
        var exceptionMapper = DefaultExceptionMapper.createDefault();
        // The static setting is read each time a request is created, so changing it affects only
        // later requests.
        if (CoreSettings.logErrorsEnabled) {
            return new ErrorLoggingHandler(exceptionMapper);
        }
        return exceptionMapper;
    }

}
