package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.action.ActionFactory3;
import de.cybenix.semspect.server.core.action.DefaultErrorMapper;
import de.cybenix.semspect.server.core.action.ErrorMapper;
import de.cybenix.semspect.server.core.context.ContextManager;
import de.cybenix.semspect.server.core.context.ContextManagers;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RequestParameters;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TextFactory;
import de.cybenix.semspect.server.core.request.DefaultResponseMapper;
import de.cybenix.semspect.server.core.request.RequestBuilder;
import de.cybenix.semspect.server.neo4japp.context.ContainerManagerNeo4j;
import de.cybenix.semspect.server.neo4japp.context.LockingNeo4jContext;
import de.cybenix.semspect.server.neo4japp.database.Neo4jDatabase;
import de.cybenix.semspect.server.neo4japp.handling.ErrorLoggingHandler;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OWObject;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OutputWrapperFactory;
import de.cybenix.semspect.server.neo4japp.query.TransactionalGraph;
import de.cybenix.utils.common.lazy.Lazy;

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


    public static RequestParameters createRequestParameters(String language,
                                                             List<String> dataLanguages,
                                                             @Nullable String sessionId,
                                                             DataVersionId dataVersion,
                                                             Map<String, Object> categoryConfig) {
        // The category config is converted only when it is first read, so conversion errors
        // surface at that point, not here. sessionId may be null.
        return RequestParameters.create()
            .put(RequestParameters.languageParameter, TextFactory.of(language))
            .put(RequestParameters.dataLanguageParameter, dataLanguages.stream().map(TextFactory::of).collect(Collectors.toList()))
            .putMapped(RequestParameters.sessionIdParameter, sessionId, ModelFactory::sessionIdOf)
            .put(RequestParameters.frontendDataVersionParameter, dataVersion)
            .put(RequestParameters.categoryConfigParameter, Lazy.lazy(() -> DtoFactory.toCategoryConfig(categoryConfig)));
    }

    /**
     * Each call builds its own context manager, error mapper, response mapper and output wrapper
     * factory. Nothing is shared between requests.
     */
    public static RequestBuilder<Stream<OWObject>> createRequest(GraphDatabaseService db,
                                                                 RequestParameters parameters) {
        var contextManager = createContextManager(db, parameters);
        var actionFactory = createActionFactory();
        var requestBuilder = createRequestBuilder();
        var owFactory = OutputWrapperFactory.create();
        return new RequestBuilder<>(contextManager, actionFactory, requestBuilder, owFactory);
    }

    private static ContextManager createContextManager(GraphDatabaseService db,
                                                       RequestParameters parameters) {
        // The same graph instance goes to the container manager and to the locking context, so
        // both work on one transactional view of the database.
        var graph = TransactionalGraph.create(Neo4jDatabase.open(db));
        var neo4jContainerFactory = new ContainerManagerNeo4j(graph, parameters);
        // Each context level is created on demand through the container manager's factory methods.
        var neo4jContextManager = ContextManagers.create(
            neo4jContainerFactory::createServerContext,
            neo4jContainerFactory::createDatabaseContext,
            neo4jContainerFactory::createUserContext,
            neo4jContainerFactory::createSessionContext,
            (Function2<ContextManager, Route, RequestContext> & Serializable) (contextManager, route) ->
                neo4jContainerFactory.createRequestContext(contextManager, parameters.getValues(), route)
        );
        // The assembled context manager is wrapped together with the action provider and the
        // graph.
        return LockingNeo4jContext.create(neo4jContextManager, ActionFactory3::provide, graph);
    }

    private static DefaultResponseMapper createRequestBuilder() {
        return new DefaultResponseMapper();
    }

    private static ErrorMapper createActionFactory() {
        var actionFactory = DefaultErrorMapper.create();
        // When LOG_ERRORS is set, errors are logged by the wrapping handler before the default
        // mapper handles them.
        if (CoreSettings.logErrorsEnabled) {
            return new ErrorLoggingHandler(actionFactory);
        }
        return actionFactory;
    }

}
