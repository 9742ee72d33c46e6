/*
 * Runs a supplier under a per-key lock, and only when a condition holds about whether the owner's
 * registry has a context under that key. Callers first choose the condition with whenPresent,
 * whenAbsent or setCondition, then call getIfConditionMet. That method checks the condition and
 * runs the supplier while the lock is held.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.ScopedIdentifier;

import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

class ContextCondition<E>
{
    private final ScopedIdentifier key;
    private final ReentrantLock lock;
    private Supplier<Boolean> condition;
    final ContextFactory owner;

    ContextCondition(ContextFactory owner, SessionParameters sessionParameters)
    {
        this(owner, owner.toInstanceKey(sessionParameters));
    }

    ContextCondition(ContextFactory owner, ScopedIdentifier key)
    {
        this.owner = owner;
        this.key = key;
        // One lock per key, shared through the registry, so all conditions on the same key exclude
        // one another, whichever ContextCondition object holds them.
        this.lock = owner.registry.getLocks().computeIfAbsent(key, k -> new ReentrantLock());
    }

    public ContextCondition whenPresent()
    {
        return setCondition(() -> owner.registry.getContexts().containsKey(key));
    }

    public ContextCondition whenAbsent()
    {
        return setCondition(() -> !owner.registry.getContexts().containsKey(key));
    }

    public ContextCondition setCondition(Supplier condition)
    {
        this.condition = condition;
        return this;
    }

    Optional<E> getIfConditionMet(Supplier<E> s)
    {
        try {
            lock.lock();
            // A condition must have been set before this call, otherwise condition is null and get
            // throws a NullPointerException; the lock is still released by the finally block.
            if (condition.get()) {
                return Optional.ofNullable(s.get());
            }
        } finally {
            lock.unlock();
        }

        return Optional.empty();
    }
}
