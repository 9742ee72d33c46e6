/*
 * Carries one object's ids, texts, image URL, category ids, predecessor ids and a predecessor
 * count, with chained setters that return the same instance. The id can be given as a plain string
 * or taken from an Identifier. Equality treats category ids as an ordered list but predecessor ids
 * as a set, and hashCode follows the same rule so the two stay consistent.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.collect.annotation.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class SemspectObjectDTO extends Element<SemspectObjectDTO> implements DataTransferObject {

    @Key
    private String id;
    private String databaseId;
    private String label;
    private String description;
    private String imageUrl;
    /**
     * Both lists start empty rather than null, so the getters return a usable list until a setter
     * replaces it.
     */
    @Key
    private List<String> categoryIds = new ArrayList<>();
    @Key
    private List<String> predecessorIds = new ArrayList<>();
    /**
     * Kept separately from predecessorIds; nothing here derives it from the list's size, so a
     * caller may set a count larger than the number of ids it supplies.
     */
    private long predecessorCount;

    @Override
    public SemspectObjectDTO setId(final String id) {
        this.id = id;
        return this;
    }

    @Override
    public SemspectObjectDTO setId(Identifier identifier) {
        this.id = identifier.asString();
        return this;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public SemspectObjectDTO setDatabaseId(final String databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    @Override
    public SemspectObjectDTO setLabel(final String label) {
        this.label = label;
        return this;
    }

    @Override
    public SemspectObjectDTO setDescription(final String description) {
        this.description = description;
        return this;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public SemspectObjectDTO setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public SemspectObjectDTO setCategoryIds(final List<String> categoryIds) {
        // Keeps the given list itself, not a copy, so later changes to that list show up in this
        // DTO.
        this.categoryIds = categoryIds;
        return this;
    }

    public SemspectObjectDTO setPredecessorIds(final List<String> predecessorIds) {
        this.predecessorIds = predecessorIds;
        return this;
    }

    public SemspectObjectDTO setPredecessorCount(final long predecessorCount) {
        this.predecessorCount = predecessorCount;
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public List<String> getCategoryIds() {
        // Returns the live list, so adding to it changes this object and its equality.
        return categoryIds;
    }

    public List<String> getPredecessorIds() {
        return predecessorIds;
    }

    public long getPredecessorCount() {
        return predecessorCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemspectObjectDTO that = (SemspectObjectDTO) o;

        if (predecessorCount != that.predecessorCount) return false;
        if (!Objects.equals(id, that.id)) return false;
        if (!Objects.equals(databaseId, that.databaseId)) return false;
        if (!Objects.equals(label, that.label)) return false;
        if (!Objects.equals(description, that.description)) return false;
        // Order matters for category ids, so [a, b] and [b, a] make two objects unequal.
        if (!Objects.equals(categoryIds, that.categoryIds)) return false;
        // Predecessor ids are compared as sets, so [p1, p2, p1] equals [p2, p1]; both order and
        // duplicates are ignored.
        return Objects.equals(new HashSet(predecessorIds), new HashSet(that.predecessorIds));
    }

    @Override
    public int hashCode() {
        // Hashes the predecessor ids as a set too; otherwise two objects that are equal under
        // equals could get different hashes.
        return Objects.hash(id, databaseId, label, description, categoryIds, new HashSet(predecessorIds), predecessorCount);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", SemspectObjectDTO.class.getSimpleName() + "[", "]")
                .add("id='" + id + "'")
                .add("databaseId='" + databaseId + "'")
                .add("label='" + label + "'")
                .add("description='" + description + "'")
                .add("categoryIds=" + categoryIds)
                .add("predecessorIds=" + predecessorIds)
                .add("predecessorCount=" + predecessorCount)
                .toString();
    }

    @Override
    protected SemspectObjectDTO self() {
        return this;
    }
}
