/*
 * Represents a relation offered for expansion: id, label, description, direction, explorable flag,
 * object count and accuracy note. Optional sub-relations of the same type form a tree beneath it.
 * The setters return this for chaining. equals and hashCode compare all fields, including the
 * nested relations. The static getLeafs walks the tree to collect the relations that have no
 * children.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.utils.transform.annotation.Reference;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class RelationForExpansionOptionsDTO implements DataTransferObject {
    @Reference
    private String id;
    private String label;
    private String description;
    private Direction direction;
    private boolean explorable;
    /**
     * Boxed, so null marks a missing count while zero is a real count.
     */
    private Long objectCount;
    private String objectCountAccuracy;

    /**
     * Null by default, unlike the empty list in CategoryForExpansionOptionsDTO; getLeafs treats
     * null and empty alike.
     */
    Collection<RelationForExpansionOptionsDTO> relations;

    public String getId() {
        return id;
    }

    public RelationForExpansionOptionsDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public RelationForExpansionOptionsDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public RelationForExpansionOptionsDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public RelationForExpansionOptionsDTO setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public RelationForExpansionOptionsDTO setExplorable(boolean explorable) {
        this.explorable = explorable;
        return this;
    }

    public RelationForExpansionOptionsDTO setObjectCount(Long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public RelationForExpansionOptionsDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public RelationForExpansionOptionsDTO setRelations(Collection<RelationForExpansionOptionsDTO> relations) {
        this.relations = relations;
        return this;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isExplorable() {
        return explorable;
    }

    public Long getObjectCount() {
        return objectCount;
    }

    public String getObjectCountAccuracy() {
        return objectCountAccuracy;
    }

    public Collection<RelationForExpansionOptionsDTO> getRelations() {
        return relations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RelationForExpansionOptionsDTO that = (RelationForExpansionOptionsDTO) o;
        return explorable == that.explorable && Objects.equals(objectCount, that.objectCount) && Objects.equals(id, that.id) && Objects.equals(label, that.label) && Objects.equals(description, that.description) && direction == that.direction && Objects.equals(objectCountAccuracy, that.objectCountAccuracy) && Objects.equals(relations, that.relations);
    }

    @Override
    public int hashCode() {
        // Includes relations, so hashing a node hashes its whole subtree; changing a sub-relation
        // after the node is put in a HashSet changes its hash.
        return Objects.hash(id, label, description, direction, explorable, objectCount, objectCountAccuracy, relations);
    }

    @Override
    public String toString() {
        return "RelationForExpansionOptionsDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", direction=" + direction +
                ", explorable=" + explorable +
                ", objectCount=" + objectCount +
                ", objectCountAccuracy='" + objectCountAccuracy + '\'' +
                ", relations=" + relations +
                '}';
    }

    /**
     * Collects the leaves under dto by depth-first recursion. Example: A with children B, a leaf,
     * and C, where C has the child D, yields {B, D}. Leaves that are equal by value collapse into
     * one set entry. The tree must not loop back on itself, or the recursion never ends. A null
     * dto or a null child throws NullPointerException.
     */
    public static Set<RelationForExpansionOptionsDTO> getLeafs(RelationForExpansionOptionsDTO dto) {
        // a relation without sub-relations is a leaf
        if(dto.relations == null || dto.relations.isEmpty()) {
            // A leaf yields an immutable one-element set holding itself, so a caller cannot add to
            // that result.
            return Set.of(dto);
        }
        // Flattens each child's leaf set into one stream and collects it into a new set, separate
        // from the children's sets.
        return dto.relations.stream()
                            .map(RelationForExpansionOptionsDTO::getLeafs)
                            .flatMap(Collection::stream)
                            .collect(Collectors.toSet());
    }
}
