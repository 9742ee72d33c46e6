/*
 * Tree wrapper around a root pattern path. It answers id lookups with a new NodeFinder on each
 * call and dispatches visitors to visitAny.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.pattern.PatternVisitor;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;

import java.util.Optional;
import java.util.stream.Stream;

public class RootTreeLookup implements TreeStateNode2 {
	private final TreeStatePath root;

	/**
	 * Package-private; TreeStateMapper creates it after mapping a DTO tree.
	 */
	RootTreeLookup(TreeStatePath root) {
		this.root = root;
	}

	@Override
	public TreeStatePath getRootNode() {
		return root;
	}

	@Override
	public Optional<TreeStatePath> findNode(Identifier id) {
		// The search starts from the root itself, so the root's own id is found too.
		return root.accept(new NodeFinder(id));
	}

	@Override
	public <T> T accept(PatternVisitor<T> visitor) {
		return visitor.visitAny(this);
	}

	public Stream<Concept> streamRelations() {
		return root.streamDossiers();
	}
}
