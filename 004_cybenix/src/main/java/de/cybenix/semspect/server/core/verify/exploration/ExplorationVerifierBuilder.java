/*
 * Collects verification steps for a saved exploration as suppliers and runs them on demand. Each
 * require method registers a factory method reference. verifyAll calls every supplier afresh, in
 * registration order, and hands the resulting verifiers to a GenericVerifierChain in
 * throw-on-first-failure mode. Because verifiers are created per call, checks that read stored
 * data, such as the folder label check, see the state at verification time rather than at
 * registration. Building a standalone chain is not supported: build and getValue both throw.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.GenericVerifierChain;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.support.verification.VerifierBuilder;
import de.cybenix.utils.collect.builder.Builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ExplorationVerifierBuilder extends VerifierBuilder<SavedExplorationDTO, ExplorationVerifierBuilder> {
	private final ExplorationVerifierFactory factory;
	/**
	 * The order of additions is the order of checks; duplicates are kept and run twice.
	 */
	private final List<Supplier<Verifier<SavedExplorationDTO, ? extends SemspectException>>> suppliers;

	public ExplorationVerifierBuilder(final ExplorationVerifierFactory factory) {
		this.suppliers = new ArrayList<>();
		this.factory = factory;
	}

	public ExplorationVerifierBuilder requireLabel() {
		return addCheck(factory::labelRequiredVerifier);
	}

	public ExplorationVerifierBuilder requireId() {
		return addCheck(factory::idRequiredVerifier);
	}

	public ExplorationVerifierBuilder requireNoId() {
		return addCheck(factory::idForbiddenVerifier);
	}

	public ExplorationVerifierBuilder requireFolderElement(final String explorationId, final Identifier folderId) {
		// The exploration being updated is excluded, so it never conflicts with its own stored
		// label.
		return addCheck(() -> factory.folderElementVerifier(Collections.singleton(explorationId), folderId));
	}

	public ExplorationVerifierBuilder requireNewFolderElement(final Identifier folderId) {
		// A new exploration has no stored counterpart, so no folder entry is excluded.
		return addCheck(() -> factory.folderElementVerifier(Collections.emptySet(), folderId));
	}

	public ExplorationVerifierBuilder requireUniqueId() {
		return addCheck(factory::uniqueIdVerifier);
	}

	public ExplorationVerifierBuilder requireCategories() {
		return addCheck(factory::categoryVerifier);
	}

	public ExplorationVerifierBuilder requireRelations() {
		return addCheck(factory::relationVerifier);
	}

	public ExplorationVerifierBuilder requireColumns() {
		return addCheck(factory::columnVerifier);
	}

	public ExplorationVerifierBuilder addCheck(final Supplier<Verifier<SavedExplorationDTO, ? extends SemspectException>>
																							 supplier) {
		this.suppliers.add(supplier);
		return self();
	}

	protected ExplorationVerifierBuilder self() {
		return this;
	}

	public GenericVerifierChain<SavedExplorationDTO> build() {
		throw new UnsupportedOperationException("Build not supported. Use verify instead.");
	}

	public void verifyAll(final SavedExplorationDTO value) {
		// Suppliers are invoked on every call, so repeated verifyAll calls get fresh verifier
		// instances.
		final List<Verifier<SavedExplorationDTO, ? extends SemspectException>> check = suppliers.stream()
				.map(Supplier::get)
				.collect(Collectors.toList());
		new GenericVerifierChain<>(check, FailureMode.THROW_ON_FIRST_FAILURE).verify(value);
	}

	@Override
	public void verify(final SavedExplorationDTO value) {
		verifyAll(value);
	}

	@Override
	public ExplorationVerifierBuilder addVerifier(final Supplier<Verifier<SavedExplorationDTO, ? extends SemspectException>> verifier) {
		return addCheck(verifier);
	}

	@Override
	public GenericVerifierChain<SavedExplorationDTO> getValue() {
		return build();
	}
}
