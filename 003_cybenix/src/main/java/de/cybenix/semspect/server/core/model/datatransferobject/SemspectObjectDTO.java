/*
 * Carries one object: its id, a separate database id, label, description, the ids of its
 * categories and predecessors, and a predecessor count. Setters store the given values and return
 * the same object; the id can be set from a String or from an Identifier's string form. equals and
 * hashCode use only these fields, not Element's, and treat predecessor ids as an unordered set.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.transform.annotation.Transformable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * <p>
 * Represents a semantic object.
 * <p/>
 */
public class SemspectObjectDTO extends Element<SemspectObjectDTO> implements DataTransferObject {
    @Transformable
    private String id;

    /**
     * Kept apart from id and set only through setDatabaseId; neither value is derived from the
     * other here.
     */
    private String databaseId;

    private String label;
    private String description;

    @Transformable
    private List<String> categoryIds = new ArrayList<>();

    @Transformable
    private List<String> predecessorIds = new ArrayList<>();
    /**
     * Stored on its own and not recalculated from predecessorIds, so it can differ from that
     * list's size.
     */
    private long predecessorCount;

    @Override
    public SemspectObjectDTO setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public SemspectObjectDTO setId(Identifier id) {
        // Stores the string from asString(), not the Identifier itself; a null Identifier cannot
        // be passed here.
        this.id = id.asString();
        return this;
    }

    public String getDatabaseId() {
        return this.databaseId;
    }

    public SemspectObjectDTO setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    @Override
    public SemspectObjectDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public SemspectObjectDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public SemspectObjectDTO setCategoryIds(List<String> categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public SemspectObjectDTO setPredecessorIds(List<String> predecessorIds) {
        // Replaces the default empty list; equals and hashCode copy it into a HashSet, so it must
        // not be null.
        this.predecessorIds = predecessorIds;
        return this;
    }

    public SemspectObjectDTO setPredecessorCount(long predecessorCount) {
        this.predecessorCount = predecessorCount;
        return this;
    }

    /* Getters: */

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public List<String> getCategoryIds() {
        return this.categoryIds;
    }

    public List<String> getPredecessorIds() {
        return predecessorIds;
    }

    public long getPredecessorCount() {
        return predecessorCount;
    }

    /* Methods: */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SemspectObjectDTO that = (SemspectObjectDTO) o;
        // categoryIds is compared as a list, where order counts, but predecessorIds as a HashSet
        // copy, so ["p1","p2"] equals ["p2","p1","p1"]; Element's state is not consulted.
        return predecessorCount == that.predecessorCount &&
                Objects.equals(id, that.id) &&
                Objects.equals(databaseId, that.databaseId) &&
                Objects.equals(label, that.label) &&
                Objects.equals(description, that.description) &&
                Objects.equals(categoryIds, that.categoryIds) &&
                Objects.equals(new HashSet<>(predecessorIds), new HashSet<>(that.predecessorIds));
    }

    @Override
    public int hashCode() {
        // Hashes the predecessor set copy to stay in step with equals.
        return Objects.hash(id, databaseId, label, description, categoryIds, new HashSet<>(predecessorIds), predecessorCount);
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
        // Returns this object typed as SemspectObjectDTO for Element.
        return this;
    }
}
