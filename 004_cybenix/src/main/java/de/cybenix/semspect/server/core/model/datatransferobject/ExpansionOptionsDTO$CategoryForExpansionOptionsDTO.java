/*
 * Describes one category offered for expansion: id, label, description, image URL, an object count
 * with an accuracy string, and the relations attached to it. Setters return this for chaining and
 * store the given references directly, without copying. equals, hashCode and toString all cover
 * the same seven fields, so changing the contents of relations also changes equality and the hash.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.collect.annotation.Id;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpansionOptionsDTO$CategoryForExpansionOptionsDTO implements DataTransferObject {

    @Id
    private String id;
    private String label;
    private String description;

    private String imageUrl;

    /**
     * Starts as an empty mutable list, so getRelations returns a non-null list until setRelations
     * replaces it; package-private, like the two count fields below.
     */
    List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations = new ArrayList<>();

    /**
     * Boxed Long, so null can stand for an unset count; equals treats two nulls as equal.
     */
    Long objectCount;
    String objectCountAccuracy;

    public String getId() {
        return id;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setRelations(List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> relations) {
        // Keeps the caller's list itself, so later changes to that list show up here and in equals
        // and hashCode.
        this.relations = relations;
        return this;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setObjectCount(Long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ExpansionOptionsDTO$CategoryForExpansionOptionsDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public List<ExpansionOptionsDTO$RelationForExpansionOptionsDTO> getRelations() {
        // Returns the live list, so adding to it alters this object directly.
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
        ExpansionOptionsDTO$CategoryForExpansionOptionsDTO dto = (ExpansionOptionsDTO$CategoryForExpansionOptionsDTO) o;
        // Compares relations element by element through List.equals, which in turn calls each
        // relation's equals.
        return Objects.equals(objectCount, dto.objectCount) && Objects.equals(id, dto.id) && Objects.equals(label, dto.label) && Objects.equals(description, dto.description) && Objects.equals(imageUrl, dto.imageUrl) && Objects.equals(relations, dto.relations) && Objects.equals(objectCountAccuracy, dto.objectCountAccuracy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, description, imageUrl, relations, objectCount, objectCountAccuracy);
    }

    @Override
    public String toString() {
        // Uses the short name CategoryForExpansionOptionsDTO rather than the class's simple name.
        return "CategoryForExpansionOptionsDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", relations=" + relations +
                ", objectCount=" + objectCount +
                ", objectCountAccuracy='" + objectCountAccuracy + '\'' +
                '}';
    }

}
