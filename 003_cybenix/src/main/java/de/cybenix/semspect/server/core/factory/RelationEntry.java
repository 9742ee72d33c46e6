/*
 * Immutable value pairing a category with a relation, a direction and an optional count.
 * ExpansionOptionsBuilder uses it as its working record before relation DTOs are built.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;

import java.util.Objects;
import java.util.StringJoiner;

class RelationEntry {
    final Category2 category;
    final TopRelation relation;
    final Direction direction;
    /**
     * Null when no count is known; merging in ExpansionOptionsBuilder also turns a zero sum into
     * null.
     */
    final Long count;

    RelationEntry(Category2 category, TopRelation relation, Direction direction, Long count) {
        this.category = category;
        this.relation = relation;
        this.direction = direction;
        this.count = count;
    }

    public Category2 getCategory() {
        return category;
    }

    public TopRelation getRelation() {
        return relation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Long getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RelationEntry that = (RelationEntry) o;
        // Count takes part in equality, so two entries with the same category, relation and
        // direction but different counts are unequal. For that reason, merging keys on those three
        // fields instead of on the entry.
        return Objects.equals(count, that.count) && Objects.equals(category, that.category) && Objects.equals(relation, that.relation) && direction == that.direction;
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, relation, direction, count);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RelationEntry.class.getSimpleName() + "[", "]")
                .add("category=" + category)
                .add("relation=" + relation)
                .add("direction=" + direction)
                .add("count=" + count)
                .toString();
    }
}
