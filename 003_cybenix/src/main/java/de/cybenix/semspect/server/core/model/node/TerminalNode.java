/*
 * A leaf node with a target identifier: it is always a resolved leaf, has no links and so no
 * children, and redeclares accept for both visitor kinds.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.stream.Stream;

public interface TerminalNode extends Node {
	Identifier getTarget();

	@Override
	default boolean isLeaf() {
		return true;
	}

	@Override
	default boolean isBranch() {
		return false;
	}

	@Override
	default boolean isResolved() {
		return true;
	}

	@Override
	default Stream<Link> linkStream() {
		// No links, so Node.children is empty and Node.descendants yields only this node.
		return Stream.empty();
	}

	@Override
	default <T> T accept(NodeVisitor<T> visitor) {
		// Redeclared so that the visit overload is chosen with TerminalNode as the static type of
		// this.
		return visitor.visit(this);
	}

	@Override
	default <T> T accept(ReferenceVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
