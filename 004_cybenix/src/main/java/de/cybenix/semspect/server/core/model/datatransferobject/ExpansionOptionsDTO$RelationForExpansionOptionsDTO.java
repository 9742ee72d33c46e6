/*
 * Describes one relation offered for expansion, which can nest further relations beneath it and so
 * forms a tree through the relations collection. Besides id, label, description and image URL, it
 * carries a direction, an explorable flag and an object count with an accuracy string. equals and
 * hashCode descend into the nested collection, so comparing or hashing one relation walks its
 * whole subtree. The static getLeafs flattens that tree to the relations that have no children.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.utils.collect.annotation.Id;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ExpansionOptionsDTO$RelationForExpansionOptionsDTO implements DataTransferObject {

    @Id
    private String id;
    private String label;

    private String description;

    private String imageUrl;

    private Direction direction;

    private boolean explorable;
    /**
     * Boxed Long; in equals and toString, null is a distinct value from 0.
     */
    private Long objectCount;
    private String objectCountAccuracy;

    /**
     * Children of this relation. It has no initial value, so it stays null until setRelations
     * runs, and getLeafs needs it to be non-null at every level it visits.
     */
    Collection<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations;

    public String getId() {
        return id;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setExplorable(boolean explorable) {
        this.explorable = explorable;
        return this;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setObjectCount(Long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setRelations(Collection<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations) {
        // Stores the given collection without copying; the kind of collection decides whether
        // equals compares it in order (for a List) or as a set.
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

    public Collection<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> getRelations() {
        return relations;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ExpansionOptionsDTO$RelationForExpansionOptionsDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExpansionOptionsDTO$RelationForExpansionOptionsDTO dto = (ExpansionOptionsDTO$RelationForExpansionOptionsDTO) o;
        // Compares field by field and recurses through relations, since Objects.equals on the
        // collection calls equals on each nested relation.
        return explorable == dto.explorable && Objects.equals(objectCount, dto.objectCount) && Objects.equals(id, dto.id) && Objects.equals(label, dto.label) && Objects.equals(description, dto.description) && Objects.equals(imageUrl, dto.imageUrl) && direction == dto.direction && Objects.equals(objectCountAccuracy, dto.objectCountAccuracy) && Objects.equals(relations, dto.relations);
    }

    @Override
    public int hashCode() {
        // Also hashes the nested relations, so the cost of hashing grows with the size of the
        // subtree.
        return Objects.hash(id, label, description, imageUrl, direction, explorable, objectCount, objectCountAccuracy, relations);
    }

    @Override
    public String toString() {
        return "RelationForExpansionOptionsDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", direction=" + direction +
                ", explorable=" + explorable +
                ", objectCount=" + objectCount +
                ", objectCountAccuracy='" + objectCountAccuracy + '\'' +
                ", relations=" + relations +
                '}';
    }

    /**
     * Recursively collects all relations without further relations
     */
    public static Set<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> getLeafs(ExpansionOptionsDTO$RelationForExpansionOptionsDTO dto) {
        // Leaf case: an empty child collection yields an immutable one-element set holding this
        // relation.
        if (dto.relations.isEmpty()) {
            return Set.of(dto);
        } else {
            // Otherwise each child is flattened recursively and the results are merged into one
            // set. For example, A with children B and C, where B has no children and C holds D,
            // gives {B, D}. Leaves that are equal under equals collapse into one entry, even when
            // they sit under different parents.
            return dto.relations.stream().map(ExpansionOptionsDTO$RelationForExpansionOptionsDTO::getLeafs).flatMap(Collection::stream).collect(Collectors.toSet());
        }
    }

}
