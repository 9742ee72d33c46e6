package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.utils.cast.Castable;

import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Node of a query graph. Identity is the id: see sameIdentity and identityHash.
 */
public interface Node extends Reference, Identifiable, Castable {
	boolean isLeaf();
	boolean isBranch();

	boolean isResolved();

	/**
	 * Throws the supplied exception instead of ClassCastException when the node is not of the
	 * requested type.
	 */
	default <T extends Node, E extends RuntimeException> T cast(
			Class<T> token,
			Supplier<E> exceptionSupplier) {
		if(!token.isInstance(this)) {
			throw exceptionSupplier.get();
		}
		return token.cast(this);
	}

	/**
	 * Links that are optional and do not end at a terminal.
	 */
	default Stream<Link> optionalLinks() {
		return linkStream()
				.filter(Link::isOptional)
				.filter(link -> !link.isTerminal());
	}

	Stream<Link> linkStream();

	default Stream<Node> children() {
		return linkStream().map(Link::getRelation);
	}

	/**
	 * Pre-order: this node first, then each child's subtree in link order. A node reachable from
	 * itself would make this never finish. A node reached by two paths appears twice.
	 */
	default Stream<Node> descendants() {
		return Stream.concat(Stream.of(this), children().flatMap(Node::descendants));
	}

	default <T> T accept(NodeVisitor<T> visitor) {
		return visitor.visit(this);
	}

	Stream<Category2> categories();

	/**
	 * Tests whether {@code node1} and {@code node2} have the same identity. That is, if {@code
	 * node1}'s id is equal to {@code node2}'s id.
	 *
	 * @param node1 node1
	 * @param node2 node 2
	 *
	 * @return {@code true} if {@code node1}'s id is equal to {@code node2}'s id
	 */
	static boolean sameIdentity(Node node1, Node node2) {
		return node1.getId().equals(node2.getId());
	}

	/**
	 * Matches sameIdentity: nodes with equal ids get equal hashes.
	 */
	static int identityHash(Node node) {
		return node.getId().hashCode();
	}
}
