/*
 * Implements ContextState by delegating each step to a function supplied at construction. start
 * and stop return their supplier's boolean, and findContext returns its supplier's optional.
 * shutdown runs the closer, and execute applies the two-argument operation to the context and
 * route. It holds no state of its own, so any required order between steps, such as start before
 * execute, is up to the supplied functions.
 */
package de.cybenix.semspect.server.core.context;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.collections.api.block.function.Function2;

public class SimpleContextState implements ContextState {
    private final Supplier<Boolean> starter;
    private final Supplier<Optional<OperationContext2>> contextFinder;
    private final Supplier<Boolean> stopper;
    private final Runnable closer;
    private final Function2<OperationContext, RouteName, RequestContext> operation;

    private SimpleContextState(Supplier<Boolean> starter,
                               Supplier<Optional<OperationContext2>> contextFinder,
                               Supplier<Boolean> stopper,
                               Runnable closer,
                               Function2<OperationContext, RouteName, RequestContext> operation) {
        this.starter = starter;
        this.contextFinder = contextFinder;
        this.stopper = stopper;
        this.closer = closer;
        this.operation = operation;
    }

    public static SimpleContextState of(Supplier<Boolean> starter,
                                        Supplier<Optional<OperationContext2>> contextFinder,
                                        Supplier<Boolean> stopper,
                                        Runnable closer,
                                        Function2<OperationContext, RouteName, RequestContext> operation) {
        // The only way to build one; the arguments are stored without null checks, so a null
        // function fails only when its step is called.
        return new SimpleContextState(starter, contextFinder, stopper, closer, operation);
    }


    @Override
    public boolean start() {
        return this.starter.get();
    }

    @Override
    public Optional<OperationContext2> findContext() {
        return this.contextFinder.get();
    }

    @Override
    public boolean stop() {
        return this.stopper.get();
    }

    @Override
    public void shutdown() {
        closer.run();
    }

    @Override
    public RequestContext execute(OperationContext newContext, RouteName route) {
        return operation.apply(newContext, route);
    }
}
