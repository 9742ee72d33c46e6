/*
 * Implements ServiceOperation by handing each method to one function given to of, so callers build
 * operations from lambdas instead of subclasses. Nothing is cached: every call runs its function
 * again and reflects current state.
 */
package de.cybenix.semspect.server.core.instance;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.collections.api.block.function.Function2;

public class SimpleServiceOperation implements ServiceOperation {

    private final Supplier<Boolean> readyCheck;

    private final Supplier<Optional<ActionContext>> contextSupplier;

    private final Supplier<Boolean> openCheck;

    private final Runnable closeAction;

    private final Function2<ServiceTransaction, Route, ServiceProvider> function;

    /**
     * Private, so instances come only from of, which passes the five functions through in the same
     * order.
     */
    private SimpleServiceOperation(
            Supplier<Boolean> readyCheck,
            Supplier<Optional<ActionContext>> contextSupplier,
            Supplier<Boolean> openCheck,
            Runnable closeAction,
            Function2<ServiceTransaction, Route, ServiceProvider> function
    ) {
        this.readyCheck = readyCheck;
        this.contextSupplier = contextSupplier;
        this.openCheck = openCheck;
        this.closeAction = closeAction;
        this.function = function;
    }

    public static SimpleServiceOperation of(
            Supplier<Boolean> readyCheck,
            Supplier<Optional<ActionContext>> contextSupplier,
            Supplier<Boolean> openCheck,
            Runnable closeAction,
            Function2<ServiceTransaction, Route, ServiceProvider> function
    ) {
        return new SimpleServiceOperation(readyCheck, contextSupplier, openCheck, closeAction, function);
    }

    @Override
    public boolean isReady() {
        // Unboxing the Boolean means a supplier returning null makes this throw
        // NullPointerException; isOpen behaves the same way.
        return readyCheck.get();
    }

    @Override
    public Optional<ActionContext> findContext() {
        return contextSupplier.get();
    }

    @Override
    public boolean isOpen() {
        return openCheck.get();
    }

    @Override
    public void close() {
        closeAction.run();
    }

    @Override
    public ServiceProvider apply(ServiceTransaction transaction, Route route) {
        // Returns whatever the function returns for this transaction and route.
        return function.apply(transaction, route);
    }
}
