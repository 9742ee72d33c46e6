/*
 * Holds one cell of a node's details that stands for an object: ids, label, description and the
 * ids of its categories, on top of the values list kept by the parent type. Setters return this
 * for chaining. equals, hashCode and toString reach the parent's values through getValues rather
 * than through the parent's own equality.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.utils.model.annotation.IdField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ObjectNodeDetailsCellDTO extends AbstractNodeDetailsCellDTO<String, ObjectNodeDetailsCellDTO> {

    @IdField
    private String id;
    private String databaseId;
    private String label;
    private String description;
    /**
     * Carries the same id annotation as id. It starts as an empty list, so a cell built without
     * setCategoryIds returns an empty list, not null.
     */
    @IdField
    private List<String> categoryIds = new ArrayList<>();

    public ObjectNodeDetailsCellDTO setId(final String id) {
        this.id = id;
        return this;
    }

    public ObjectNodeDetailsCellDTO setDatabaseId(final String databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    public ObjectNodeDetailsCellDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public ObjectNodeDetailsCellDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show in this cell,
     * and passing null makes getCategoryIds return null.
     */
    public ObjectNodeDetailsCellDTO setCategoryIds(List<String> categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public String getDatabaseId() {
        return this.databaseId;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list, so adding to it changes this cell's equality and hash.
     */
    public List<String> getCategoryIds() {
        return this.categoryIds;
    }

    @Override
    protected ObjectNodeDetailsCellDTO self() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Doesn't call the parent's equals, so the only parent state compared is what getValues
        // returns.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectNodeDetailsCellDTO that = (ObjectNodeDetailsCellDTO) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(databaseId, that.databaseId) &&
                Objects.equals(label, that.label) &&
                Objects.equals(description, that.description) &&
                Objects.equals(categoryIds, that.categoryIds) &&
                Objects.equals(getValues(), that.getValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, databaseId, label, description, categoryIds, getValues());
    }

    @Override
    public String toString() {
        return "ObjectNodeDetailsCellDTO{" +
                "id='" + id + '\'' +
                ", databaseId='" + databaseId + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", values='" + getValues() + '\'' +
                ", categoryIds=" + categoryIds +
                '}';
    }
}
