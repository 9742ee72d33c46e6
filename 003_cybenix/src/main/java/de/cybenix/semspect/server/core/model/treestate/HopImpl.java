/*
 * Mutable Hop whose setters each return this, so all fields can be set in one chained expression
 * while it is built. No setter checks its argument, so every getter returns whatever was last set,
 * or null (false for transitive) if its setter never ran.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Component;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public class HopImpl implements Hop {

	private TreeNode2 element;
	private Component target;
	private TopRelation kind;
	private Direction direction;
	private PropertyFilter filter;
	private boolean transitive;

	@Override
	public TreeNode2 getElement() {
		return element;
	}

	@Override
	public Component getTarget() {
		return target;
	}

	@Override
	public Link getDescriptor() {
		return null;
	}

	@Override
	public TopRelation getKind() {
		return kind;
	}

	@Override
	public Direction getDirection() {
		return direction;
	}

	@Override
	public PropertyFilter getFilter() {
		return filter;
	}

	@Override
	public boolean isTransitive() {
		return transitive;
	}

	@Override
	public <T> T accept(final ElementVisitor<T> visitor) {
		// Double dispatch: the visitor's visitRelation method receives this hop and decides the
		// result type T.
		return visitor.visitRelation(this);
	}

	/**
	 * A hop stays non-transitive unless this is called with true, because the primitive field
	 * defaults to false.
	 */
	public HopImpl setTransitive(final boolean transitive) {
		this.transitive = transitive;
		return this;
	}

	public HopImpl setElement(final TreeNode2 element) {
		this.element = element;
		return this;
	}

	public HopImpl setTarget(final Component target) {
		this.target = target;
		return this;
	}

	public HopImpl setKind(final TopRelation kind) {
		this.kind = kind;
		return this;
	}

	public HopImpl setDirection(final Direction direction) {
		this.direction = direction;
		return this;
	}

	public HopImpl setFilter(final PropertyFilter filter) {
		this.filter = filter;
		return this;
	}
}
