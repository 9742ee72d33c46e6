/*
 * Assembles the objects for one procedure request against Neo4j. createRequestParameters packs the
 * raw procedure inputs into RequestParameters, and createRequest uses those parameters to build a
 * ContextManager over a single Neo4j session. It then wraps that manager in a RequestHandler
 * together with an action sink, a response builder and a result mapper that produce a stream of
 * OWObject.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.action.DefaultActionQueue;
import de.cybenix.semspect.server.core.context.ContextBuilder;
import de.cybenix.semspect.server.core.context.ContextManager;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RequestParameters;
import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.EntityRefs;
import de.cybenix.semspect.server.core.model.ObjectRef;
import de.cybenix.semspect.server.core.request.RequestHandler;
import de.cybenix.semspect.server.core.request.ResponseBuilder;
import de.cybenix.semspect.server.neo4japp.context.ContainerManagerNeo4j;
import de.cybenix.semspect.server.neo4japp.context.LockedNeo4jContext;
import de.cybenix.semspect.server.neo4japp.data.Neo4jSession;
import de.cybenix.semspect.server.neo4japp.db.Neo4jDatabase;
import de.cybenix.semspect.server.neo4japp.handler.LoggingErrorHandler;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OWObject;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.QueryResultMapper;
import de.cybenix.utils.common.function.LazyValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.eclipse.collections.api.block.function.Function2;
import org.neo4j.graphdb.GraphDatabaseService;

public class RequestFactoryNeo4j {

    /**
     * Creates the request parameters object from the provided values.
     */
    public static RequestParameters createRequestParameters(String treeDtoRef,
                                                            List<String> filterDtoRefs,
                                                            @Nullable String sessionId,
                                                            ObjectRef objectRef,
                                                            Map<String, Object> config) {
        // Tree and filter ids become entity refs, the session id goes through setNullable with
        // ContextId::parse, and the config map is wrapped in a LazyValue so DtoFactory converts it
        // when it is read, not here.
        return RequestParameters.create()
                .set(RequestParameters.TREE, EntityRefs.of(treeDtoRef))
                .set(RequestParameters.FILTERS, filterDtoRefs.stream().map(EntityRefs::of).collect(Collectors.toList()))
                .setNullable(RequestParameters.SESSION, sessionId, ContextId::parse)
                .set(RequestParameters.OBJECT_REF, objectRef)
                .set(RequestParameters.CONFIG, LazyValue.of(() -> DtoFactory.toCategoryConfig(config)));
    }

    /**
     * Creates a request with the correct db specific implementation.
     */
    public static RequestHandler<Stream<OWObject>> createRequest(GraphDatabaseService db, RequestParameters params) {

        // The context manager is built first because building it opens the database session the
        // handler works over.
        final ContextManager contextManager = createContextManager(db, params);
        return new RequestHandler<>(
                contextManager,
                createActionSink(),
                createResponseBuilder(),
                QueryResultMapper.create());
    }

    //---- private ----//

    private static ContextManager createContextManager(final GraphDatabaseService db, final RequestParameters params) {

        // The same session object is passed both to the container manager and to
        // LockedNeo4jContext.open below.
        final Neo4jSession session = Neo4jSession.wrap(Neo4jDatabase.open(db));
        // The container manager receives the params; its methods supply the tree, filter, session
        // and config containers and the page.
        final ContainerManagerNeo4j context = new ContainerManagerNeo4j(session, params);

        return LockedNeo4jContext.open(
                ContextBuilder.create(
                        context::createTreeContainer,
                        context::createFilterContainer,
                        context::createSessionContainer,
                        context::createConfigContainer,
                        (Function2<ContextManager, Route, RequestContext> & Serializable) ((contextManager, route) -> context.createPage(contextManager, params.getObjectRef(), route))),
                ActionFactory::create,
                session);
    }

    private static ResponseBuilder createResponseBuilder() {
        return new ResponseBuilder();
    }

    private static Action createActionSink() {
        final DefaultActionQueue queue = DefaultActionQueue.create();
        // In debug mode the queue is wrapped in LoggingErrorHandler; otherwise the bare queue is
        // the sink.
        if (ServerPaths.DEBUG_MODE) {
            return new LoggingErrorHandler(queue);
        }
        return queue;
    }
}
