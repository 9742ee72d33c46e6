/*
 * Runs a supplier while holding a per-user ReentrantLock taken from the registry's shared lock
 * map, and only if a condition checked under that same lock holds. when, whenContextExists or
 * whenContextAbsent must set the condition before guarded is called, because the condition starts
 * out null. The condition and the supplier run in one locked section, so a check on a user's
 * context and the work that follows cannot interleave with another guarded call for the same user.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.UserScopedId;

import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * Runs a supplier while holding the lock of a user, but only if the configured condition holds.
 */
class ConditionalLockAccess<E>
{
	private final UserScopedId userScopedId;
	private final ReentrantLock lock;
	private Supplier<Boolean> condition;

	final ContextManager context;

	private ConditionalLockAccess(ContextManager context, ContextParameters params)
	{
		this(context, context.userOf(params));
	}

	private ConditionalLockAccess(ContextManager context, UserScopedId userScopedId)
	{
		this.context = context;
		this.userScopedId = userScopedId;

		// computeIfAbsent on the concurrent map hands every instance for the same user the same
		// lock object.
		this.lock = this.context.registry.getLocks().computeIfAbsent(this.userScopedId, id -> new ReentrantLock());
	}

	public ConditionalLockAccess whenContextExists()
	{
		return this.when(() -> this.context.registry.getContexts().containsKey(this.userScopedId));
	}

	public ConditionalLockAccess whenContextAbsent()
	{
		return this.when(() -> !this.context.registry.getContexts().containsKey(this.userScopedId));
	}

	/**
	 * Replaces any earlier condition and returns this for chaining.
	 */
	public ConditionalLockAccess when(Supplier condition)
	{
		this.condition = condition;

		return this;
	}

	Optional<E> guarded(Supplier<E> supplier)
	{
		try
		{
			this.lock.lock();

			if (condition.get())
			{
				// ofNullable makes a null result look the same as a failed condition: both give an
				// empty Optional.
				return Optional.ofNullable(supplier.get());
			}
		}
		finally
		{
			this.lock.unlock();
		}

		return Optional.empty();
	}
}
