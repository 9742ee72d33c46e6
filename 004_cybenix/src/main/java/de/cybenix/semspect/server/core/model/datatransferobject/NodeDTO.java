/*
 * Describes a node whose expansions point, through NodeExpansionDTO, to further NodeDTO targets,
 * so nodes nest into a tree. The node holds nested category and exclusion id lists, filters,
 * object ids, histograms, predecessor ids, display text, an object count with an accuracy string,
 * objects, and expansion options. equals and hashCode treat predecessorIds and objects as sets but
 * the other lists as ordered. self() lets the generic superclass Element<NodeDTO> work with the
 * concrete type.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.collect.annotation.ContainsIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class NodeDTO extends Element<NodeDTO> implements DataTransferObject {

    @ContainsIds
    private List<List<String>> categoryIds;
    @ContainsIds
    private List<List<List<String>>> excludeCategoryIds;
    private List<AbstractFilterDTO> filter;
    @ContainsIds
    private List<String> objectIds;
    private HistogramsDTO histograms;
    /**
     * Starts empty and must not be set to null: equals and hashCode copy it into a HashSet, and
     * that constructor throws NullPointerException on null.
     */
    @ContainsIds
    private List<String> predecessorIds = new ArrayList<>();
    private String description;
    private String imageUrl;
    private long objectCount;
    private String objectCountAccuracy;
    /**
     * Starts empty. The same non-null rule applies as for predecessorIds, since equals and
     * hashCode also copy it into a HashSet.
     */
    private List<SemspectObjectDTO> objects = new ArrayList<>();
    private ExpansionOptionsDTO expansionOptions;
    /**
     * Starts empty so addExpansion works without any setup.
     */
    private List<NodeExpansionDTO> expansions = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        NodeDTO dto = (NodeDTO) o;

        if (objectCount != dto.objectCount) {
            return false;
        }
        if (!Objects.equals(categoryIds, dto.categoryIds)) {
            return false;
        }
        if (!Objects.equals(excludeCategoryIds, dto.excludeCategoryIds)) {
            return false;
        }
        if (!Objects.equals(filter, dto.filter)) {
            return false;
        }
        if (!Objects.equals(objectIds, dto.objectIds)) {
            return false;
        }
        if (!Objects.equals(histograms, dto.histograms)) {
            return false;
        }
        // Comparing as sets ignores order and duplicates. For example, ["a","b"] equals
        // ["b","a","a"].
        if (!Objects.equals(new HashSet<>(predecessorIds), new HashSet<>(dto.predecessorIds))) {
            return false;
        }
        if (!Objects.equals(imageUrl, dto.imageUrl)) {
            return false;
        }
        if (!Objects.equals(description, dto.description)) {
            return false;
        }
        if (!Objects.equals(objectCountAccuracy, dto.objectCountAccuracy)) {
            return false;
        }
        // Set comparison here relies on SemspectObjectDTO's own equals and hashCode.
        if (!Objects.equals(new HashSet<>(objects), new HashSet<>(dto.objects))) {
            return false;
        }
        if (!Objects.equals(expansionOptions, dto.expansionOptions)) {
            return false;
        }
        // Expansions compare in list order. Each NodeExpansionDTO comparison goes on into its
        // target NodeDTO.
        return Objects.equals(expansions, dto.expansions);
    }

    @Override
    public int hashCode() {
        // Wraps predecessorIds and objects in HashSets, as equals does, so order-only differences
        // give the same hash. For example, ["a","b"] and ["b","a"] hash alike.
        return Objects.hash(super.hashCode(), categoryIds, excludeCategoryIds, filter, objectIds, histograms, new HashSet<>(predecessorIds), description, imageUrl, objectCount, objectCountAccuracy, new HashSet<>(objects), expansionOptions, expansions);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", NodeDTO.class.getSimpleName() + "[", "]")
                .add("id=" + super.getId())
                .add("categoryIds=" + categoryIds)
                .add("excludeCategoryIds=" + excludeCategoryIds)
                .add("filter=" + filter)
                .add("objectIds=" + objectIds)
                .add("histograms=" + histograms)
                .add("predecessorIds=" + predecessorIds)
                .add("description='" + description + "'")
                .add("imageUrl='" + imageUrl + "'")
                .add("objectCount=" + objectCount)
                .add("objectCountAccuracy='" + objectCountAccuracy + "'")
                .add("objects=" + objects)
                .add("expansionOptions=" + expansionOptions)
                .add("expansions=" + expansions)
                .toString();
    }

    public NodeDTO setCategoryIds(List<List<String>> categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    /**
     * Replaces any previous categoryIds with a fresh one-entry nested list. For example, "c1"
     * gives [["c1"]].
     */
    public NodeDTO setCategoryId(String categoryId) {
        this.categoryIds = new ArrayList<>();
        this.categoryIds.add(new ArrayList<>());
        this.categoryIds.get(0).add(categoryId);
        return this;
    }

    public NodeDTO setExcludeCategoryIds(List<List<List<String>>> excludeCategoryIds) {
        this.excludeCategoryIds = excludeCategoryIds;
        return this;
    }

    public NodeDTO setFilter(List<AbstractFilterDTO> filter) {
        this.filter = filter;
        return this;
    }

    public NodeDTO setHistograms(HistogramsDTO histograms) {
        this.histograms = histograms;
        return this;
    }

    @Override
    public NodeDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public NodeDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public NodeDTO setObjectCount(long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public NodeDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public NodeDTO setObjects(List<SemspectObjectDTO> objects) {
        this.objects = objects;
        return this;
    }

    public NodeDTO setObjectIds(List<String> objectIds) {
        this.objectIds = objectIds;
        return this;
    }

    public NodeDTO setExpansionOptions(ExpansionOptionsDTO expansionOptions) {
        this.expansionOptions = expansionOptions;
        return this;
    }

    /**
     * Appends in call order. That order matters because equals compares expansions as a list.
     */
    public NodeDTO addExpansion(NodeExpansionDTO dto) {
        this.expansions.add(dto);
        return this;
    }

    public List<List<String>> getCategoryIds() {
        return categoryIds;
    }

    public List<List<List<String>>> getExcludeCategoryIds() {
        return excludeCategoryIds;
    }

    public List<AbstractFilterDTO> getFilter() {
        return filter;
    }

    public HistogramsDTO getHistograms() {
        return histograms;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public long getObjectCount() {
        return objectCount;
    }

    public String getObjectCountAccuracy() {
        return objectCountAccuracy;
    }

    public List<SemspectObjectDTO> getObjects() {
        return objects;
    }

    public ExpansionOptionsDTO getExpansionOptions() {
        return expansionOptions;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this node's equality and hash.
     */
    public List<String> getPredecessorIds() {
        return predecessorIds;
    }

    public List<NodeExpansionDTO> getExpansions() {
        return expansions;
    }

    public NodeDTO setExpansions(List<NodeExpansionDTO> expansions) {
        this.expansions = expansions;
        return this;
    }

    public NodeDTO setPredecessorIds(List<String> predecessorIds) {
        this.predecessorIds = predecessorIds;
        return this;
    }

    public List<String> getObjectIds() {
        return objectIds;
    }

    @Override
    protected NodeDTO self() {
        return this;
    }
}
