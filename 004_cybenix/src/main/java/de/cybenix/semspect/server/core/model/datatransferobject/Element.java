package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Objects;

/**
 * Base of the transferred elements that carry an id, a label and a description. T is the concrete
 * subclass, so the setters return it through self().
 */
public abstract class Element<T extends Element<T>> {

    private String id;
    private String label;
    private String description;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public T setId(String id) {
        this.id = id;
        return self();
    }

    /**
     * Keeps only the identifier's string form.
     */
    public T setId(Identifier identifier) {
        return setId(identifier.asString());
    }

    public String getLabel() {
        return label;
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public String getDescription() {
        return description;
    }

    public T setDescription(String description) {
        this.description = description;
        return self();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public T setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return self();
    }

    /**
     * @return this, typed as the concrete subclass.
     */
    protected abstract T self();

    /**
     * Compares through the getters, so subclasses that hold these values in their own fields are
     * compared by them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Element<?> element = (Element<?>) o;
        return Objects.equals(getId(), element.getId())
                && Objects.equals(getLabel(), element.getLabel())
                && Objects.equals(getDescription(), element.getDescription());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getLabel(), getDescription());
    }
}
