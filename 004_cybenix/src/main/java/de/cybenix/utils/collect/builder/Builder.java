package de.cybenix.utils.collect.builder;

import java.util.function.Consumer;

/**
 * T is the concrete builder type, so self() and the consumers hand back that subclass and callers
 * need no cast.
 */
public abstract class Builder<E, T extends Builder<E, T>> {
	protected abstract T self();

	public abstract E getValue();

	/**
	 * Modify this builder instance depending on a boolean condition.
	 *
	 * @param condition condition
	 * @return an instance of {@link ConditionalBuilder}.
	 */
	public ConditionalBuilder conditional(boolean condition) {
		return new ConditionalBuilder(this, condition);
	}

	/**
	 * Modify this builder instance depending on a boolean condition.
	 *
	 * @param condition condition
	 * @param ifTrue    the first consumer
	 * @param ifFalse   the second consumer
	 * @return this builder instance
	 */
	public T applyIf(boolean condition, Consumer<T> ifTrue, Consumer<T> ifFalse) {
		// Only the consumer matching the condition runs, and the builder itself is returned for
		// further chaining.
		return (T) new ConditionalBuilder(this, condition).onTrue(ifTrue).onFalse(ifFalse).apply();
	}
}
