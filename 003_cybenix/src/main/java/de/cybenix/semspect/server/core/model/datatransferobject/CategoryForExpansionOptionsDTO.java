/*
 * Carries one category as offered for expansion: its id, label and description, the relations
 * leading out of it, and an object count with a text noting how accurate that count is. The
 * setters return this so calls can be chained. equals, hashCode and toString cover all six fields,
 * so two instances with the same values are interchangeable as set members and map keys.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.transform.annotation.Reference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoryForExpansionOptionsDTO implements DataTransferObject {
    /**
     * Marked with the transform library's Reference annotation, as are the ids of the other DTOs
     * here.
     */
    @Reference
    private String id;
    private String label;
    private String description;
    /**
     * Starts as an empty list so getRelations returns a list until setRelations replaces it,
     * possibly with null.
     */
    List<RelationForExpansionOptionsDTO> relations = new ArrayList<>();
    /**
     * Boxed Long, so null means no count was set, distinct from a count of zero.
     */
    Long objectCount;
    String objectCountAccuracy;

    public String getId() {
        return id;
    }

    public CategoryForExpansionOptionsDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public CategoryForExpansionOptionsDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public CategoryForExpansionOptionsDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getRelations.
     */
    public CategoryForExpansionOptionsDTO setRelations(List<RelationForExpansionOptionsDTO> relations) {
        this.relations = relations;
        return this;
    }

    public CategoryForExpansionOptionsDTO setObjectCount(Long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public CategoryForExpansionOptionsDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public List<RelationForExpansionOptionsDTO> getRelations() {
        return relations;
    }

    public Long getObjectCount() {
        return objectCount;
    }

    public String getObjectCountAccuracy() {
        return objectCountAccuracy;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryForExpansionOptionsDTO that = (CategoryForExpansionOptionsDTO) o;
        // Relations compare element by element in list order, so the same relations in a different
        // order make two objects unequal.
        return Objects.equals(objectCount, that.objectCount) && Objects.equals(id, that.id) && Objects.equals(label, that.label) && Objects.equals(description, that.description) && Objects.equals(relations, that.relations) && Objects.equals(objectCountAccuracy, that.objectCountAccuracy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, description, relations, objectCount, objectCountAccuracy);
    }

    @Override
    public String toString() {
        return "CategoryForExpansionOptionsDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", relations=" + relations +
                ", objectCount=" + objectCount +
                ", objectCountAccuracy='" + objectCountAccuracy + '\'' +
                '}';
    }
}
