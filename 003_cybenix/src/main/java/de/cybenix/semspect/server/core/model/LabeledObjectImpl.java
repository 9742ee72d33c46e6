/*
 * Holds a labelled entity in final fields: label and description may be null and surface as
 * Optionals, while equality, hashing and ordering depend on the id alone.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class LabeledObjectImpl implements LabeledObject {
    private final Identifier id;
    private final String label;
    private final String description;
    private final List<Category2> properties;

    public LabeledObjectImpl(Identifier id, String label, String description, List<Category2> properties) {
        this.id = id;
        this.label = label;
        this.description = description;
        // Keeps the caller's list itself, so later changes to it show through getProperties.
        this.properties = properties;
    }

    /**
     * Converts the numeric id through ModelFactory.identifierOf before constructing.
     */
    public static LabeledObjectImpl create(long id, String label, String description, List<Category2> properties) {
        return new LabeledObjectImpl(ModelFactory.identifierOf(id), label, description, properties);
    }


    @Override
    public Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.ofNullable(description);
    }

    @Override
    public Collection<Category2> getProperties() {
        return properties;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public int compareIdentifier(Identifiable item) {
        return id.compareTo(item.getId());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class plus equal ids decide equality; label, description and properties are
        // ignored, so two objects with the same id but different labels are equal.
        if (object == null || getClass() != object.getClass()) return false;
        LabeledObjectImpl that = (LabeledObjectImpl) object;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, with 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Lists id, label and description; properties are left out.
        return new StringJoiner(", ", LabeledObjectImpl.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("label='" + label + "'")
                .add("description='" + description + "'")
                .toString();
    }

    @Override
    public int compareTo(Object object) {
        return compareIdentifier((Identifiable) object);
    }
}
