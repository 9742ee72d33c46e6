/*
 * Models one node of a category tree: a category with its display text, object count and accuracy
 * note, explorable and custom flags, default label and description property references, its
 * property list, and its child categories as nested CategoryTreeDTO instances. Nodes are built
 * either with the full constructor or with the no-argument constructor plus chained setters.
 * compareTo orders by label and then id alone. equals and hashCode compare every field, including
 * the whole child subtree.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.transform.annotation.Reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class CategoryTreeDTO implements DataTransferObject, Comparable<CategoryTreeDTO> {

    @Reference
    private String id;
    private String label;
    private String description;
    /**
     * Primitive int, so an unset count reads as 0 rather than null, unlike the Long counts in the
     * expansion-option DTOs.
     */
    private int objectCount;
    private String objectCountAccuracy;
    private boolean explorable;
    private boolean custom;
    @Reference
    private String defaultLabelProperty;
    @Reference
    private String defaultDescriptionProperty;

    /**
     * No default, so getProperties returns null until setProperties is called.
     */
    private List<PropertyDTO> properties;

    /**
     * Starts empty so a freshly built node is a leaf; setCategories can later replace it,
     * including with null.
     */
    private List<CategoryTreeDTO> categories = new ArrayList<>();

    public CategoryTreeDTO() {
        super();
    }

    /**
     * Leaves defaultLabelProperty, defaultDescriptionProperty and properties unset, so they stay
     * null unless the matching setters are called afterwards.
     */
    public CategoryTreeDTO(String id,
                           String label,
                           String description,
                           int objectCount,
                           String objectCountAccuracy,
                           boolean explorable,
                           boolean custom,
                           Collection<CategoryTreeDTO> subCategories) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.objectCount = objectCount;
        this.objectCountAccuracy = objectCountAccuracy;
        this.explorable = explorable;
        this.custom = custom;
        // Copies the given children into this node's own list, so later changes to the passed
        // collection don't affect the tree; a null collection throws NullPointerException here.
        this.categories.addAll(subCategories);
    }

    @Override
    public String toString() {
        return "CategoryTreeDTO{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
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

    @Override
    public int compareTo(@Nonnull CategoryTreeDTO other) {
        // Sorts by label and breaks ties by id: two nodes labelled "Car" with ids "c2" and "c1"
        // put c1 first. Comparator.comparing throws NullPointerException if a compared label is
        // null, or if an id is null when the labels tie.
        return Comparator.comparing(CategoryTreeDTO::getLabel)
                .thenComparing(CategoryTreeDTO::getId)
                .compare(this, other);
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
        // Covers a null list set through setCategories by returning a new empty list; items added
        // to that returned list are not kept on the node.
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

    /**
     * Stores the caller's list directly, so the node shares it and later edits by either side are
     * seen by the other.
     */
    public CategoryTreeDTO setCategories(List<CategoryTreeDTO> categories) {
        this.categories = categories;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryTreeDTO that = (CategoryTreeDTO) o;
        // List.equals on categories calls each child's equals in turn, so two trees are equal only
        // when every nested node matches in the same order.
        return objectCount == that.objectCount && explorable == that.explorable && custom == that.custom && Objects.equals(id, that.id) && Objects.equals(label, that.label) && Objects.equals(description, that.description) && Objects.equals(objectCountAccuracy, that.objectCountAccuracy) && Objects.equals(defaultLabelProperty, that.defaultLabelProperty) && Objects.equals(defaultDescriptionProperty, that.defaultDescriptionProperty) && Objects.equals(properties, that.properties) && Objects.equals(categories, that.categories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, description, objectCount, objectCountAccuracy, explorable, custom, defaultLabelProperty, defaultDescriptionProperty, properties, categories);
    }
}
