package de.cybenix.semspect.server.core.context;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.collections.api.block.function.Function2;

/**
 * Each method evaluates its supplier again on every call, so results reflect the current state
 * rather than a snapshot.
 */
public class SimpleContextState implements ContextState {
    private final Supplier<Boolean> active;
    private final Supplier<Optional<OperationContext2>> service;
    private final Supplier<Boolean> closed;
    private final Runnable closer;
    private final Function2<OperationContext, RouteName, RequestContext> operation;

    private SimpleContextState(Supplier<Boolean> active,
                               Supplier<Optional<OperationContext2>> service,
                               Supplier<Boolean> closed,
                               Runnable closer,
                               Function2<OperationContext, RouteName, RequestContext> operation) {
        this.active = active;
        this.service = service;
        this.closed = closed;
        this.closer = closer;
        this.operation = operation;
    }

    public static SimpleContextState of(Supplier<Boolean> active,
                                        Supplier<Optional<OperationContext2>> service,
                                        Supplier<Boolean> closed,
                                        Runnable closer,
                                        Function2<OperationContext, RouteName, RequestContext> operation) {
        return new SimpleContextState(active, service, closed, closer, operation);
    }


    @Override
    public boolean isActive() {
        return this.active.get();
    }

    @Override
    public Optional<OperationContext2> findService() {
        return this.service.get();
    }

    @Override
    public boolean isClosed() {
        return this.closed.get();
    }

    @Override
    public void shutdown() {
        // Does only what the given closer does; calling it more than once runs it more than once.
        closer.run();
    }

    @Override
    public RequestContext execute(OperationContext newContext, RouteName route) {
        return operation.apply(newContext, route);
    }
}
