/*
 * Tree-state verifiers that can be combined: chain returns a verifier that, on each verify call,
 * runs Verifier's own visitFilteredNode with the given verifier, while the override routes
 * visitFilteredNode back to chain.
 */
package de.cybenix.semspect.server.core.verify.model;

import de.cybenix.semspect.server.core.error.TreeStateException;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.support.verification.Verifier;

public interface ChainableVerifier extends Verifier<TreeStateNode2, TreeStateException> {
	default ChainableVerifier chain(final Verifier<TreeStateNode2, ? extends TreeStateException> verifier) {
		return value -> Verifier.super.visitFilteredNode(verifier).verify(value);
	}

	@Override
	default Verifier<TreeStateNode2, TreeStateException> visitFilteredNode(final Verifier<TreeStateNode2, ? extends TreeStateException> verifier) {
		return chain(verifier);
	}
}
