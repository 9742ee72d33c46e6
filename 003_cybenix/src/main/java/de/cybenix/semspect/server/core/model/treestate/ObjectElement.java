/*
 * Tree element that also points to an object through a separate objectId, distinct from the id it
 * passes to BaseElement. Its relations are not stored but gathered from its child elements.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.StringJoiner;
import java.util.stream.Stream;

public class ObjectElement extends BaseElement<ObjectElement> implements ObjectRef {

	private Identifier objectId;

	public ObjectElement(final Identifier id) {
		super(id);
	}

	@Override
	public Identifier getObjectId() {
		return objectId;
	}

	/**
	 * Returns this through asObject, so this setter can be chained with setChildren and others.
	 */
	public ObjectElement setObjectId(final Identifier objectId) {
		this.objectId = objectId;
		return asObject();
	}

	public ObjectElement asObject() {
		return this;
	}

	/**
	 * Overrides the generic accept with a raw ElementVisitor; the result is whatever visitObject
	 * returns.
	 */
	@Override
	public Object accept(final ElementVisitor visitor) {
		return visitor.visitObject(this);
	}

	@Override
	public Stream<Category2> streamRelations() {
		// Relations are computed on each call by flattening the relation streams of the elements
		// given by streamChildElements.
		return streamChildElements().flatMap(TreeNode2::streamRelations);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", ObjectElement.class.getSimpleName() + "[", "]")
		  .add("id=" + getId())
		  .add("objectId=" + getObjectId())
		  .toString();
	}

	/**
	 * Meets BaseElement's self-type contract by returning this object.
	 */
	@Override
	public ObjectElement self() {
		return asObject();
	}
}
