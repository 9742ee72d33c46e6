/*
 * Spring component that creates RequestBuilder instances for the RDF backend. Each builder gets a
 * new context manager built around a new ContainerManagerRDF over the one injected
 * ExplorationTreeService, plus the default exception handler and a ThrowingErrorHandler. The
 * constructor builds and runs one request at once.
 */
package de.cybenix.semspect.server.backend.rdf.request;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.backend.rdf.context.ContainerManagerRDF;
import de.cybenix.semspect.server.backend.rdf.context.RdfLockedTask;
import de.cybenix.semspect.server.core.action.ActionFactoryImpl;
import de.cybenix.semspect.server.core.action.ExceptionHandler;
import de.cybenix.semspect.server.core.action.ExceptionHandlers;
import de.cybenix.semspect.server.core.action.GuardedActionFactory;
import de.cybenix.semspect.server.core.context.ContextManager;
import de.cybenix.semspect.server.core.context.RequestParameters;
import de.cybenix.semspect.server.core.instance.SimpleServiceOperation;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilder;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.request.ResultMapper;
import de.cybenix.semspect.server.core.request.ThrowingErrorHandler;

import org.springframework.stereotype.Component;

@Component
public class RequestFactoryFactoryRDF implements RequestBuilderFactory {

    private final ExplorationTreeService rdfStore;

    public RequestFactoryFactoryRDF(ExplorationTreeService store) {
        this.rdfStore = store;
        // Runs one request while the bean is created, with the default frontend data version, an
        // empty license key and an identity mapper.
        this.createBuilder(RequestParameters.create()
            .put(RequestParameters.frontendDataVersionKey, FacetFactory.DEFAULT)
            .put(RequestParameters.licenseKey, ""), f -> f)
            .init()
            .execute();
    }

    @Override
    public <T> RequestBuilder<T> createBuilder(RequestParameters params, ResultMapper<T> mapper, Object... otherArgs) {
        // otherArgs is not used.
        return new RequestBuilder<>(createContextManager(params), defaultAction(), newRequestHandler(), mapper);
    }

    private ContextManager createContextManager(RequestParameters params) {
        ContainerManagerRDF containerManagerRDF = new ContainerManagerRDF(rdfStore);
        // The five lambdas hand the container manager's lifecycle to SimpleServiceOperation:
        // initialize with params, find the instance, stop the current one, reset all, and create
        // an operation per route, which receives params.copy() rather than params itself.
        var taskRunner = RdfLockedTask.create(SimpleServiceOperation.of(() -> containerManagerRDF.initialize(params), containerManagerRDF::findInstance, containerManagerRDF::stopCurrent, containerManagerRDF::resetAll, (manager, route) -> containerManagerRDF.createOperation(manager, params.copy(), route)),
            handler -> ActionFactoryImpl.create(GuardedActionFactory.wrap(handler), handler),
            rdfStore);
        return taskRunner;
    }

    private static ThrowingErrorHandler newRequestHandler() {
        return new ThrowingErrorHandler();
    }

    private static ExceptionHandler defaultAction() {
        return ExceptionHandlers.defaultHandler();
    }

}
