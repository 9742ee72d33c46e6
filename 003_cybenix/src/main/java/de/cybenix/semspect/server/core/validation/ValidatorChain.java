/*
 * Applies a list of validators to one object. Each validator is wrapped as a Verifiable bound to
 * that object and passed to a CompositeVerifier, so the failure mode decides whether validation
 * stops at the first exception or gathers them all.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.support.verification.FailureMode;

import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ValidatorChain<T> implements Validator<T, SemspectException> {
	private final List<Validator<T, ? extends SemspectException>> validators;
	private final FailureMode mode;

	public ValidatorChain(List<Validator<T, ? extends SemspectException>> validators, FailureMode mode) {
		this.validators = validators;
		this.mode = mode;
	}

	public static <T> ValidatorChain<T> of(FailureMode mode) {
		// The list created here is mutable, so add works; a list handed to the constructor
		// directly must support add as well.
		return new ValidatorChain<>(new ArrayList<>(), mode);
	}

	public static <T, V extends Validator<T, ? extends SemspectException>> ValidatorChain<T> of(FailureMode mode, List<V> validators) {
		// Copies the given list, so later add calls leave the caller's list unchanged.
		return new ValidatorChain<>(new ArrayList<>(validators), mode);
	}

	@Override
	public void verify(T object) {
		// A fresh composite is built on every call, so validators added after construction take
		// part in the next verify.
		List<Verifiable<?>> verifiers = validators.stream().map(v -> (Verifiable<?>) () -> v.verify(object))
				.collect(Collectors.toList());
		new CompositeVerifier(verifiers, mode).verify();
	}

	public ValidatorChain<T> add(Validator<T, ? extends SemspectException> validator) {
		this.validators.add(validator);
		return this;
	}
}
