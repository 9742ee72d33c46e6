/*
 * Collects validator suppliers in insertion order for a fluent builder and can validate an object
 * directly with them, stopping at the first failure.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.support.verification.FailureMode;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.utils.collections.builder.AbstractBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class VerifierBuilder<T, SELF extends AbstractBuilder<ValidatorChain<T>, SELF>> extends AbstractBuilder<ValidatorChain<T>, SELF> {
	private final List<Supplier<Validator<T, ? extends SemspectException>>> suppliers;

	public VerifierBuilder() {
		suppliers = new ArrayList<>();
	}

	public SELF add(Supplier<Validator<T, ? extends SemspectException>> supplier) {
		this.suppliers.add(supplier);
		// Returns self() so chained calls keep the concrete builder type.
		return self();
	}

	/**
	 * Calls every supplier again on each use, so fresh validators are built for every check, then
	 * runs them in the order they were added; an empty builder accepts any object.
	 */
	public void verify2(T object) {
		List<Validator<T, ? extends SemspectException>> validators2 = suppliers.stream().map(Supplier::get).collect(Collectors.toList());
		new ValidatorChain<T>(validators2, FailureMode.THROW_ON_FIRST_FAILURE).verify(object);
	}
}
