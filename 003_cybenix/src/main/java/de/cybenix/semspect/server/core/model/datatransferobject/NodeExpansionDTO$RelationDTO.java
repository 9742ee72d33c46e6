/*
 * Describes one relation in a node expansion by id, direction, label and description, with setters
 * that return the same object for chaining. equals and hashCode use all four fields, so two
 * relations match only when each field matches.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.utils.transform.annotation.Transformable;

import java.util.Objects;

public class NodeExpansionDTO$RelationDTO implements DataTransferObject {
    @Transformable
    private String id;
    private Direction direction;

    private String label;
    private String description;

    public String getId() {
        return this.id;
    }

    public NodeExpansionDTO$RelationDTO setId(String id) {
        this.id = id;
        return this;
    }

    public Direction getDirection() {
        return this.direction;
    }

    public NodeExpansionDTO$RelationDTO setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    public NodeExpansionDTO$RelationDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public NodeExpansionDTO$RelationDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        // Prints the short name RelationDTO rather than the full class name, and quotes the string
        // fields.
        return "RelationDTO{" +
                "id='" + id + '\'' +
                ", direction=" + direction +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeExpansionDTO$RelationDTO that = (NodeExpansionDTO$RelationDTO) o;

        if (!Objects.equals(id, that.id)) return false;
        // direction is compared by reference with !=, not with equals.
        if (direction != that.direction) return false;
        if (!Objects.equals(label, that.label)) return false;
        return Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Starts from the id hash and folds in each later field as 31 * result + hash, with null
        // counting as 0; an id hash h with all other fields null gives 31*31*31*h = 29791*h, and
        // int overflow simply wraps.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
