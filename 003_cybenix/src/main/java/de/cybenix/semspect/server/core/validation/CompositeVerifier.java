/*
 * Runs a list of Verifiable checks in order and combines their SemspectException failures
 * according to the failure mode. With THROW_ON_FIRST_FAILURE the first failure ends the run. In
 * any other mode every check runs and failures are collected: a single failure is rethrown as it
 * is, and several are wrapped together in one InitializationFailedException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.support.verification.FailureMode;

import de.cybenix.semspect.server.core.exception.InitializationFailedException;
import de.cybenix.semspect.server.core.exception.SemspectException;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

public class CompositeVerifier implements Verifiable<SemspectException> {
	private final List<Verifiable<?>> verifiers;
	private final FailureMode mode;

	public CompositeVerifier(List<Verifiable<?>> verifiers, FailureMode mode) {
		this.verifiers = verifiers;
		this.mode = mode;
	}

	public static CompositeVerifier of(FailureMode mode) {
		return new CompositeVerifier(new ArrayList<>(), mode);
	}

	@Override
	public void verify() {
		List<SemspectException> exceptions = new ArrayList<>();
		for (Verifiable<?> verifiable : verifiers) {
			try {
				verifiable.verify();
			} catch (SemspectException e) {
				Logger.debug("Exception occurred in {}. Exception {}", verifiable, e);
				if (mode == FailureMode.THROW_ON_FIRST_FAILURE) {
					throw e;
				}
				else {
					exceptions.add(e);
				}
			}
		}
		// In a collecting mode, three checks with two failures yield one
		// InitializationFailedException holding both, while no failures return normally.
		if (exceptions.isEmpty()) {
			return;
		}
		else if (exceptions.size() == 1) {
			throw exceptions.get(0);
		}
		else {
			throw new InitializationFailedException(exceptions);
		}
	}

	public CompositeVerifier add(Verifiable<? extends SemspectException> verifiable) {
		this.verifiers.add(verifiable);
		return this;
	}
}
