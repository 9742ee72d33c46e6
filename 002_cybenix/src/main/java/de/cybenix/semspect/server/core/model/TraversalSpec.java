/*
 * Bundle of categories, relation, direction and an optional limit describing one traversal step.
 * Instances are created only through the static of factory.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Set;

import javax.annotation.Nullable;

public class TraversalSpec {
	/**
	 * The set reference is kept as passed in and returned by getCategorySet.
	 */
	private final Set<Category> categories;
	private final Relation relation;
	private final Direction direction;
	/**
	 * Null means no limit was given; getLimit returns it unchanged, so callers must handle null.
	 */
	private final Long limit;


	private TraversalSpec( final Set<Category> categories,
	                       final Relation relation,
	                       final Direction direction,
	                       @Nullable final Long limit)
	{
		this.categories = categories;
		this.relation = relation;
		this.direction = direction;
		this.limit = limit;
	}


	public static TraversalSpec of( Set<Category> categorySet,
	                                final Relation relation,
	                                final Direction direction,
	                                @Nullable final Long limit)
	{
		return new TraversalSpec( categorySet, relation, direction, limit);
	}


	public Set<Category> getCategorySet() {
		return categories;
	}


	public Relation getRelation() {
		return relation;
	}


	public Direction getDirection() {
		return direction;
	}


	public Long getLimit() {
		return limit;
	}
}
