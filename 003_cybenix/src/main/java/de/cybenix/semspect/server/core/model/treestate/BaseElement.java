package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.node.Node2;

import java.util.List;
import java.util.stream.Stream;

/**
 * Base implementation of {@link TreeNode2}.
 * @param <T> declaration of self type.
 */
public abstract class BaseElement<T extends BaseElement<T>> implements TreeNode2 {
	/**
	 * The id is fixed at construction; children can be replaced at any time through setChildren.
	 */
	private final Identifier id;
	/**
	 * Stays null until setChildren runs, so streamProperties throws NullPointerException before
	 * then.
	 */
	private List<Hop> children;

	BaseElement(final Identifier id) {
		this.id = id;
	}

	@Override
	public Identifier getId() {
		return id;
	}

	@Override
	public Node2 getDefinition() {
		return new NodeDefinitionBuilder().build(this);
	}

	@Override
	public Stream<Hop> streamProperties() {
		return children.stream();
	}

	/**
	 * Stores the given list itself, without copying it, so later changes to that list show up in
	 * streamProperties.
	 */
	public BaseElement<T> setChildren(final List<Hop> children) {
		this.children = children;
		return self();
	}

	/**
	 *
	 * @return self pointer of the concrete type.
	 */
	public abstract T self();
}
