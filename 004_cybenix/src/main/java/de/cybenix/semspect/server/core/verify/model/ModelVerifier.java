package de.cybenix.semspect.server.core.verify.model;

import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;

/**
 * Rejects a tree state in which a multi-column filter uses the predecessor-count descriptor;
 * each run uses a new visitor.
 */
public class ModelVerifier implements ChainableVerifier {
	public static ModelVerifier create() {
		return new ModelVerifier();
	}

	public void verifyModel(final TreeStateNode2 node) {
		node.accept(new PredecessorCountVisitor());
	}

	@Override
	public void verify(final TreeStateNode2 value) {
		verifyModel(value);
	}
}
