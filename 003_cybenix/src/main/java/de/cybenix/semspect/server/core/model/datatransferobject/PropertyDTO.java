/*
 * Represents a property by id, label and description, keeping these in its own fields and
 * overriding Element's accessors to read and write them. Properties sort by id, and two properties
 * are equal only when Element's comparison and all three own fields match.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.transform.annotation.Transformable;

import java.util.Objects;

public class PropertyDTO extends Element<PropertyDTO> implements DataTransferObject, Comparable<PropertyDTO> {
    @Transformable
    private String id;

    private String label;
    private String description;

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public PropertyDTO setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public PropertyDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public PropertyDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    protected PropertyDTO self() {
        return this;
    }

    @Override
    public int compareTo(PropertyDTO other) {
        // Uses String's natural order on the ids, so both ids must be non-null; "age" sorts before
        // "name".
        return this.getId().compareTo(other.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Element's equality must hold before the three local fields are compared.
        if (!super.equals(o)) return false;
        PropertyDTO that = (PropertyDTO) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(label, that.label) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Mixes Element's hash with the three local fields, matching what equals checks.
        return Objects.hash(super.hashCode(), id, label, description);
    }

    @Override
    public String toString() {
        return "PropertyDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
