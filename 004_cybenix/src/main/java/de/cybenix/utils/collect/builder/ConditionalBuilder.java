/*
 * Runs one of two consumers on a builder, chosen by a condition fixed at construction. Both
 * consumers start as no-ops, so setting only onTrue or only onFalse is enough, and apply then
 * returns the builder's self().
 */
package de.cybenix.utils.collect.builder;

import java.util.function.Consumer;

public class ConditionalBuilder {
	final Builder builder;
	private final boolean condition;
	private Consumer onTrue;
	private Consumer onFalse;

	public ConditionalBuilder(Builder builder, boolean condition) {
		this.builder = builder;
		onTrue = t -> {
		};
		onFalse = t -> {
		};
		this.condition = condition;
	}

	public ConditionalBuilder onTrue(Consumer onTrue) {
		this.onTrue = onTrue;
		return this;
	}

	public ConditionalBuilder onFalse(Consumer onFalse) {
		this.onFalse = onFalse;
		return this;
	}

	public Builder apply() {
		if (condition) {
			onTrue.accept(builder.self());
		} else {
			onFalse.accept(builder.self());
		}
		return builder.self();
	}
}
