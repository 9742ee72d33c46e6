/*
 * Describes one category node and, through its categories list, every node below it, so the root
 * instance stands for a whole tree. Fields are filled either by the long constructor or by fluent
 * setters that return this. The constructor leaves the default label and description properties
 * and the property list unset. Equality and hashing cover every field, nested children included,
 * and compareTo orders nodes by label, then id.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.common.annotation.IdReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Holds information about a category (type) including its sub-tree
 */
public class CategoryTreeDTO implements DataTransferObject, Comparable<CategoryTreeDTO> {

    private @IdReference
    String id;
    private String label;
    private String description;
    private String imageUrl;
    private int objectCount;
    private String objectCountAccuracy;
    private boolean explorable;
    private boolean custom;

    private @IdReference String defaultLabelProperty;
    private @IdReference String defaultDescriptionProperty;

    /**
     * Left null until setProperties is called, and getProperties then returns null, not an empty
     * list.
     */
    private List<PropertyDTO> properties;

    /**
     * Starts as an empty list so the constructor can add to it; setCategories may later replace
     * it, even with null.
     */
    private List<CategoryTreeDTO> categories = new ArrayList<>();

    public CategoryTreeDTO() {

    }

    /**
     * The given children are copied into this node's own list, so later changes to the passed
     * collection do not affect the tree. A null collection makes addAll throw
     * NullPointerException.
     */
    public CategoryTreeDTO(String id, String label, String description, String imageUrl, int objectCount, String objectCountAccuracy, boolean explorable, boolean custom, Collection<CategoryTreeDTO> categories) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.imageUrl = imageUrl;
        this.objectCount = objectCount;
        this.objectCountAccuracy = objectCountAccuracy;
        this.explorable = explorable;
        this.custom = custom;
        this.categories.addAll(categories);
    }

    @Override
    public String toString() {
        return "CategoryTreeDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", objectCount=" + objectCount +
                ", objectCountAccuracy='" + objectCountAccuracy + '\'' +
                ", explorable=" + explorable +
                ", custom=" + custom +
                ", defaultLabelProperty='" + defaultLabelProperty + '\'' +
                ", defaultDescriptionProperty='" + defaultDescriptionProperty + '\'' +
                ", properties=" + properties +
                ", categories=" + categories +
                '}';
    }

    /**
     * Label and id of both nodes must be non-null, because Comparator.comparing with natural order
     * throws NullPointerException on a null key. Nodes labelled B (id x) and A (id y) sort with A
     * first; two nodes labelled A are ordered by id.
     */
    @Override
    public int compareTo(@Nonnull CategoryTreeDTO categoryTreeDTO) {
        return Comparator.comparing(CategoryTreeDTO::getLabel)
                .thenComparing(CategoryTreeDTO::getId)
                .compare(this, categoryTreeDTO);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public String getObjectCountAccuracy() {
        return objectCountAccuracy;
    }

    public boolean isExplorable() {
        return explorable;
    }

    public boolean isCustom() {
        return custom;
    }

    public CategoryTreeDTO setId(String id) {
        this.id = id;
        return this;
    }

    public CategoryTreeDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public CategoryTreeDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public CategoryTreeDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public CategoryTreeDTO setObjectCount(int objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public CategoryTreeDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public CategoryTreeDTO setExplorable(boolean explorable) {
        this.explorable = explorable;
        return this;
    }

    public CategoryTreeDTO setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    public List<CategoryTreeDTO> getCategories() {
        // When categories has been set to null, a new empty list is returned and not stored, so
        // adding to it leaves the tree unchanged.
        return categories == null ? new ArrayList<>() : categories;
    }

    public String getDefaultLabelProperty() {
        return defaultLabelProperty;
    }

    public CategoryTreeDTO setDefaultLabelProperty(String defaultLabelProperty) {
        this.defaultLabelProperty = defaultLabelProperty;
        return this;
    }

    public String getDefaultDescriptionProperty() {
        return defaultDescriptionProperty;
    }

    public CategoryTreeDTO setDefaultDescriptionProperty(String defaultDescriptionProperty) {
        this.defaultDescriptionProperty = defaultDescriptionProperty;
        return this;
    }

    public List<PropertyDTO> getProperties() {
        return properties;
    }

    public CategoryTreeDTO setProperties(List<PropertyDTO> properties) {
        this.properties = properties;
        return this;
    }

    public CategoryTreeDTO setCategories(List<CategoryTreeDTO> categories) {
        // Stores the given list itself, not a copy, so the caller and this node share it.
        this.categories = categories;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CategoryTreeDTO categoryDTO = (CategoryTreeDTO) o;
        // Compares every field and, through categories, recurses into each child, so comparing two
        // roots checks both whole trees. The properties and categories lists must hold equal
        // elements in the same order.
        return objectCount == categoryDTO.objectCount && explorable == categoryDTO.explorable && custom == categoryDTO.custom && Objects.equals(id, categoryDTO.id) && Objects.equals(label, categoryDTO.label) && Objects.equals(description, categoryDTO.description) && Objects.equals(imageUrl, categoryDTO.imageUrl) && Objects.equals(objectCountAccuracy, categoryDTO.objectCountAccuracy) && Objects.equals(defaultLabelProperty, categoryDTO.defaultLabelProperty) && Objects.equals(defaultDescriptionProperty, categoryDTO.defaultDescriptionProperty) && Objects.equals(properties, categoryDTO.properties) && Objects.equals(categories, categoryDTO.categories);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, nested categories included, so the cost grows with the
        // size of the subtree.
        return Objects.hash(id, label, description, imageUrl, objectCount, objectCountAccuracy, explorable, custom, defaultLabelProperty, defaultDescriptionProperty, properties, categories);
    }

}
