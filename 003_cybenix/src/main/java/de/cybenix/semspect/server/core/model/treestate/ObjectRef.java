package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Identifier;

/**
 * A tree node that points to an object by id; it is a root unless an implementation overrides
 * isRoot.
 */
public interface ObjectRef extends TreeNode2 {

	/**
	 * @return object references are root elements by default.
	 */
	@Override
	default boolean isRoot() {
		return true;
	}

	Identifier getObjectId();

	@Override
	<T> T accept(ElementVisitor<T> visitor);
}
