/*
 * Lookup over a tree of TreeNode2 elements by identifier, with visitor access and a stream of
 * relation categories.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.exception.TreeStateNodeNotFoundException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Optional;
import java.util.stream.Stream;

public interface TreeLookup {

	TreeNode2 getRoot();

	Optional<TreeNode2> findNode(Identifier id);

	/**
	 * Unlike findNode, a missing id throws TreeStateNodeNotFoundException carrying the id and this
	 * lookup.
	 */
	default TreeNode2 getNode(Identifier id) {
		return findNode(id).orElseThrow(() -> new TreeStateNodeNotFoundException(id, this));
	}

	<T> T accept(ElementVisitor<T> visitor);

	Stream<Category2> streamRelations();
}
