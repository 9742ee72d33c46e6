/*
 * Runs a supplier only if a condition on the instance map holds. The check and the run happen
 * while holding one lock object per CompositeIdentity, taken from the registry's lock map, so
 * calls for the same key run one at a time. A condition must be set with whenPresent, whenAbsent
 * or withCondition before runIfTrue.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.CompositeIdentity;

import java.util.Optional;
import java.util.function.Supplier;

class ConditionalRunner<T> {

    private final CompositeIdentity key;
    private final Object lock;

    private Supplier<Boolean> condition;

    final AbstractServiceManager manager;

    ConditionalRunner(AbstractServiceManager manager) {
        this(manager, manager.currentKey());
    }

    ConditionalRunner(AbstractServiceManager manager, CompositeIdentity key) {
        this.manager = manager;
        this.key = key;
        this.lock = manager.registry.getLockMap().computeIfAbsent(key, k -> new Object());
    }

    public ConditionalRunner whenPresent() {
        return withCondition(() -> manager.registry.getInstanceMap().containsKey(key));
    }

    public ConditionalRunner whenAbsent() {
        return withCondition(() -> !manager.registry.getInstanceMap().containsKey(key));
    }

    public ConditionalRunner withCondition(Supplier condition) {
        this.condition = condition;
        return this;
    }

    Optional<T> runIfTrue(Supplier<T> then) {
        synchronized (lock) {
            if (condition.get()) {
                // A null result gives an empty Optional, the same as a false condition.
                return Optional.ofNullable(then.get());
            }
        }
        return Optional.empty();
    }
}
