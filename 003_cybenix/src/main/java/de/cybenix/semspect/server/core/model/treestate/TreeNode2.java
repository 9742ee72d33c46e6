/*
 * Element of a tree-state tree with an id, a root flag, its graph definition and outgoing hops; it
 * can be cast and visited.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.utils.cast.Castable;

import java.util.stream.Stream;

public interface TreeNode2 extends Castable {
	Identifier getId();

	boolean isRoot();

	Node2 getDefinition();

	Stream<Hop> streamProperties();

	/**
	 * Each hop contributes its target group, one group per hop, in hop order.
	 */
	default Stream<Group> streamGroups() {
		return streamProperties().map(Hop::getTarget);
	}

	<T> T accept(ElementVisitor<T> visitor);

	Stream<Category2> streamRelations();
}
