/*
 * A mutable property record with id, label, description and image URL, whose setters return the
 * same instance for chaining. Instances sort by id alone and are equal only when super.equals and
 * all four fields agree.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.collect.annotation.Key;

import java.util.Objects;

public class PropertyDTO extends Element<PropertyDTO> implements DataTransferObject, Comparable<PropertyDTO> {
    
    @Key
    private String id;
    private String label;
    private String description;
    private String imageUrl;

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
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public PropertyDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Returns this instance typed as PropertyDTO.
     */
    @Override
    protected PropertyDTO self() {
        return this;
    }

    @Override
    public int compareTo(final PropertyDTO propertyDTO) {
        // Orders by String.compareTo on the ids, which compares character by character, so "p10"
        // sorts before "p2"; both ids must be non-null or this throws NullPointerException.
        return this.getId().compareTo(propertyDTO.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check runs before any field here is compared, so its notion of equality
        // must also hold.
        if (!super.equals(o)) return false;
        PropertyDTO that = (PropertyDTO) o;
        return Objects.equals(id, that.id) && Objects.equals(label, that.label) && Objects.equals(description, that.description) && Objects.equals(imageUrl, that.imageUrl);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the same four fields equals compares, so equal objects
        // get equal hashes.
        return Objects.hash(super.hashCode(), id, label, description, imageUrl);
    }

    @Override
    public String toString() {
        return "PropertyDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
