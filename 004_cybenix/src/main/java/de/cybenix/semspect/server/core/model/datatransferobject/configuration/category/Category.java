/*
 * Mutable configuration bean that pairs a category id with two AttributeResolver values, one for
 * the caption and one for the description. Each setter returns this for chaining, and equality
 * covers the id and both resolvers.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.category;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.Objects;

/**
 * One configured category of a database: its id and the resolvers for its caption and description.
 */
public class Category implements SerializedConfiguration {

    private String id;
    /**
     * Either resolver may stay null when it is not configured; equality and hash accept null here
     * through Objects.
     */
    private AttributeResolver caption;
    private AttributeResolver description;

    public String getId() {
        return id;
    }

    public Category setId(String id) {
        this.id = id;
        return this;
    }

    public AttributeResolver getCaption() {
        return caption;
    }

    public Category setCaption(AttributeResolver caption) {
        this.caption = caption;
        return this;
    }

    public AttributeResolver getDescription() {
        return description;
    }

    public Category setDescription(AttributeResolver description) {
        this.description = description;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        // Resolvers are compared through their own equals, so two categories match only as far as
        // AttributeResolver defines equality.
        return Objects.equals(id, category.id) && Objects.equals(caption, category.caption)
               && Objects.equals(description, category.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, caption, description);
    }
}
