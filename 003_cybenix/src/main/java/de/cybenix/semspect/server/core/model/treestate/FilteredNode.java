/*
 * Mutable tree-state node that carries a category selector, an object id filter, a property filter
 * and the hop leading into it. Each with-method sets one field and returns the same instance for
 * chaining. Equality and hash depend on those four fields only, not on the id held by the base
 * class. streamRelations collects categories from this node's selector and, recursively, from
 * every group reached through its properties.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.objectid.ObjectIdFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class FilteredNode extends BaseElement implements Group {
	private Selector categoryFilter;
	private ObjectIdFilter objectIdFilter;
	private PropertyFilter propertyFilter;
	/**
	 * Stays null until withPrecedingRelation is called; getPrecedingRelation then reports it as
	 * empty.
	 */
	private Hop precedingRelation;

	public FilteredNode(Identifier id) {
		super(id);
	}

	@Override
	public Selector getCategoryFilter() {
		return categoryFilter;
	}

	@Override
	public ObjectIdFilter getObjectIdFilter() {
		return objectIdFilter;
	}

	@Override
	public PropertyFilter getPropertyFilter() {
		return propertyFilter;
	}

	@Override
	public Optional<Hop> getPrecedingRelation() {
		return Optional.ofNullable(precedingRelation);
	}

	/**
	 * Fields can change after construction, and equals and hashCode read them. Set them before the
	 * node is placed in a hash-based collection.
	 */
	public FilteredNode withCategoryFilter(Selector categoryFilter) {
		this.categoryFilter = categoryFilter;
		return self2();
	}

	public FilteredNode withObjectIdFilter(ObjectIdFilter objectIdFilter) {
		this.objectIdFilter = objectIdFilter;
		return self2();
	}

	public FilteredNode withPropertyFilter(PropertyFilter propertyFilter) {
		this.propertyFilter = propertyFilter;
		return self2();
	}

	public FilteredNode withPrecedingRelation(Hop precedingRelation) {
		this.precedingRelation = precedingRelation;
		return self2();
	}

	@Override
	public Object accept(ElementVisitor visitor) {
		return visitor.visitGroup(this);
	}

	/**
	 * categoryFilter must be set, or streamCategories is called on null and throws
	 * NullPointerException. Recursion follows streamGroups, so each nested group's categories come
	 * after this node's own.
	 */
	@Override
	public Stream<Category2> streamRelations() {
		return Stream.concat(
				categoryFilter.streamCategories(),
				streamGroups().flatMap(TreeNode2::streamRelations)
		);
	}

	@Override
	public FilteredNode self2() {
		return this;
	}


	/**
	 * Two nodes with different ids but equal filters and equal preceding hops compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FilteredNode that = (FilteredNode) o;
		return Objects.equals(categoryFilter, that.categoryFilter) &&
				Objects.equals(objectIdFilter, that.objectIdFilter) &&
				Objects.equals(propertyFilter, that.propertyFilter) &&
				Objects.equals(precedingRelation, that.precedingRelation);
	}

	@Override
	public int hashCode() {
		return Objects.hash(categoryFilter, objectIdFilter, propertyFilter, precedingRelation);
	}

	@Override
	public String toString() {
		// The identity hash in the self entry tells apart instances that compare equal.
		return new StringJoiner(", ", FilteredNode.class.getSimpleName() + "[", "]")
				.add("categoryFilter=" + categoryFilter)
				.add("objectIdFilter=" + objectIdFilter)
				.add("propertyFilter=" + propertyFilter)
				.add("precedingRelation=" + precedingRelation)
				.add("self=" + self2().getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self2())))
				.add("id=" + getId())
				.add("relations=" + streamProperties()).toString();
	}
}
