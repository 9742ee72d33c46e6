/*
 * Immutable value pairing one category with a relation, a direction and an optional object count.
 * Equality and hashing cover all four fields, so equal entries collapse in sets and map keys.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.TopConcept;

import java.util.Objects;
import java.util.StringJoiner;

/** Internal class for category entries based on relation matches. */
class CategoryRelationEntry {

	/** Category. */
	final Concept category;
	/** Relation. */
	final TopConcept relation;
	/** Direction. */
	final Direction direction;
	/** Number of related objects; may be null. */
	final Long count;

	/**
	 * No argument is checked. The count may be null: mergeCounts in ExpansionOptionsBuilder stores
	 * null whenever the summed count is not positive.
	 */
	CategoryRelationEntry(Concept category, TopConcept relation, Direction direction, Long count) {
		this.category = category;
		this.relation = relation;
		this.direction = direction;
		this.count = count;
	}

	/** @return Category. */
	public Concept getCategory() {
		return category;
	}

	/** @return Relation. */
	public TopConcept getRelation() {
		return relation;
	}

	/** @return Direction. */
	public Direction getDirection() {
		return direction;
	}

	/** @return Number of related objects; may be null. */
	public Long getCount() {
		return count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CategoryRelationEntry other = (CategoryRelationEntry) o;
		// Direction is compared by identity, and the other fields use Objects.equals, so two
		// entries that both have a null count are still equal.
		return Objects.equals(count, other.count) && Objects.equals(category, other.category) && Objects.equals(relation, other.relation) && direction == other.direction;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the four fields that equals compares, which keeps the equals/hashCode
		// contract for grouping and deduplication.
		return Objects.hash(category, relation, direction, count);
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", CategoryRelationEntry.class.getSimpleName() + "[", "]")
				.add("category=" + category)
				.add("relation=" + relation)
				.add("direction=" + direction)
				.add("count=" + count)
				.toString();
	}
}
