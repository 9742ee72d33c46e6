/*
 * A base for fluent query builders that holds the sort property, sort direction, offset and limit;
 * each setter returns the concrete builder through self().
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.Optional;

public abstract class AbstractQueryBuilder<T extends AbstractQueryBuilder<T>>
		implements QueryBase {
	private PropertyDefinition filterRule;
	private OrderByDirection direction;
	private long offset;
	private long limit;

	public T orderBy(PropertyDefinition property, OrderByDirection direction) {
		this.filterRule = property;
		this.direction = direction;
		return self();
	}

	@Override
	public Optional<PropertyDefinition> getFilterRule() {
		// Reports the sort property only while its property is in properties(); otherwise it reads
		// as empty, though the direction stays set.
		return Optional.ofNullable(filterRule)
					   .filter(p -> properties().contains(p.getProperty()));
	}

	@Override
	public Optional<OrderByDirection> getDirection() {
		return Optional.ofNullable(direction);
	}

	/**
	 * Both are 0 until set, and nothing checks how offset and limit relate.
	 */
	public T range(long offset, long limit) {
		this.offset = offset;
		this.limit = limit;
		return self();
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public long getLimit() {
		return limit;
	}

	/**
	 * Subclasses return this, so chained calls keep the subclass type.
	 */
	protected abstract T self();

}
