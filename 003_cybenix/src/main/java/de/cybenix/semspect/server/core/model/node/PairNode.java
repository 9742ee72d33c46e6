/*
 * A leaf node that relates a source identifier to a target identifier. The source serves as the
 * node's id, so equality, hashing and ordering ignore the target. It has no categories and,
 * through TerminalNode, no links.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.stream.Stream;

public class PairNode implements TerminalNode {
	private final Identifier source;
	/**
	 * Exposed only through getTarget; two pairs with the same source and different targets are
	 * equal.
	 */
	private final Identifier target;

	public PairNode(Identifier source, Identifier target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public Identifier getTarget() {
		return target;
	}

	@Override
	public Identifier getId() {
		return source;
	}

	/**
	 * Ordering compares the source with the other's id, as equality and hash use the source.
	 */
	@Override
	public int compareIdentifier(Identifiable o1) {
		return source.compareTo(o1.getId());
	}

	@Override
	public Stream<Category2> categories() {
		return Stream.empty();
	}

	@Override
	public boolean equals(Object o1) {
		if(this == o1) {return true;}
		if(o1 == null || getClass() != o1.getClass()) {return false;}
		// The class check comes first, so a PairNode never equals another node type with the same
		// id.
		return Node.sameIdentity(this, (PairNode) o1);
	}

	@Override
	public int hashCode() {
		return Node.identityHash(this);
	}

	@Override
	public int compareTo(Object o1) {
		// A non-Identifiable argument throws ClassCastException.
		return compareIdentifier((Identifiable) o1);
	}
}
