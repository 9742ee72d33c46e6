/*
 * Categories are appended through add, which returns this for chaining, and each category carries
 * its own relations. Both lists are final and created empty, so the getters never return null.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * This class represent all expandable relations and categories for a single entity
 */
public class ExpansionOptionsDTO implements DataTransferObject {

    // For each category, link to all relations
    private final List<ExpansionOptionsDTO$CategoryForExpansionOptionsDTO> categories = new ArrayList<>();

    /**
     * Holds elements of any type; it is included in equals and hashCode but not in toString.
     */
    private final List<Object> relations = new ArrayList<>();

    public ExpansionOptionsDTO add(ExpansionOptionsDTO$CategoryForExpansionOptionsDTO categoryForExpansionOptionsDTO) {
        categories.add(categoryForExpansionOptionsDTO);
        return this;
    }

    public List<ExpansionOptionsDTO$CategoryForExpansionOptionsDTO> getCategories() {
        // Returns the live list, so callers can add categories without going through add.
        return categories;
    }

    public List<Object> getRelations() {
        return relations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExpansionOptionsDTO dto = (ExpansionOptionsDTO) o;
        return Objects.equals(categories, dto.categories) && Objects.equals(relations, dto.relations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categories, relations);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ExpansionOptionsDTO.class.getSimpleName() + "[", "]")
                .add("categories=" + categories)
                .toString();
    }

}
