/*
 * Holds the data for one node as a value object built on Element: category and excluded-category
 * ids, filters, object ids, histograms, predecessor ids, an object count with its accuracy text,
 * the node's SemspectObjectDTO objects, and expansion options with a list of NodeExpansionDTO
 * expansions. Each setter stores the given reference and returns the same node, so calls can be
 * chained. equals and hashCode add these fields to Element's own comparison and treat predecessor
 * ids and objects as unordered sets.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.transform.annotation.Transformable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class NodeDTO extends Element<NodeDTO> implements DataTransferObject {
    //Node properties:
    @Transformable
    private List<List<String>> categoryIds;
    @Transformable
    private List<List<List<String>>> excludeCategoryIds;
    private List<AbstractFilterDTO> filter;
    @Transformable
    private List<String> objectIds;
    private HistogramsDTO histograms;

    /**
     * Starts as an empty list, unlike categoryIds and objectIds, which stay null until set; equals
     * and hashCode copy it into a HashSet, so it must not be null there.
     */
    @Transformable
    private List<String> predecessorIds = new ArrayList<>();

    private String description;

    //Object count:
    private long objectCount;
    /**
     * Free text stored next to objectCount; this class never checks or derives either value.
     */
    private String objectCountAccuracy;

    //Objects:
    private List<SemspectObjectDTO> objects = new ArrayList<>();

    //Expansions:
    private ExpansionOptionsDTO expansionOptions;
    /**
     * Starts empty so addExpansion can append without a prior setExpansions call.
     */
    private List<NodeExpansionDTO> expansions = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Element's own state must match before any node field is checked.
        if (!super.equals(o)) return false;
        NodeDTO nodeDTO = (NodeDTO) o;
        // predecessorIds and objects are compared as HashSet copies, so order and repeats are
        // ignored: ["a","b","a"] equals ["b","a"]; expansions is compared as a list, where order
        // counts.
        return objectCount == nodeDTO.objectCount &&
                Objects.equals(categoryIds, nodeDTO.categoryIds) &&
                Objects.equals(excludeCategoryIds, nodeDTO.excludeCategoryIds) &&
                Objects.equals(filter, nodeDTO.filter) &&
                Objects.equals(objectIds, nodeDTO.objectIds) &&
                Objects.equals(histograms, nodeDTO.histograms) &&
                Objects.equals(new HashSet<>(predecessorIds), new HashSet<>(nodeDTO.predecessorIds)) &&
                Objects.equals(description, nodeDTO.description) &&
                Objects.equals(objectCountAccuracy, nodeDTO.objectCountAccuracy) &&
                Objects.equals(new HashSet<>(objects), new HashSet<>(nodeDTO.objects)) &&
                Objects.equals(expansionOptions, nodeDTO.expansionOptions) &&
                Objects.equals(expansions, nodeDTO.expansions);
    }

    @Override
    public int hashCode() {
        // Hashes the same HashSet copies that equals compares, so nodes that are equal with
        // differently ordered predecessor ids or objects still get the same hash.
        return Objects.hash(super.hashCode(), categoryIds, excludeCategoryIds, filter, objectIds, histograms, new HashSet<>(predecessorIds), description, objectCount, objectCountAccuracy, new HashSet<>(objects), expansionOptions, expansions);
    }

    @Override
    public String toString() {
        // The id comes from Element through super.getId(), since this class keeps no id field of
        // its own.
        return new StringJoiner(", ", NodeDTO.class.getSimpleName() + "[", "]")
                .add("id=" + super.getId())
                .add("categoryIds=" + categoryIds)
                .add("excludeCategoryIds=" + excludeCategoryIds)
                .add("filter=" + filter)
                .add("objectIds=" + objectIds)
                .add("histograms=" + histograms)
                .add("predecessorIds=" + predecessorIds)
                .add("description='" + description + "'")
                .add("objectCount=" + objectCount)
                .add("objectCountAccuracy='" + objectCountAccuracy + "'")
                .add("objects=" + objects)
                .add("expansionOptions=" + expansionOptions)
                .add("expansions=" + expansions)
                .toString();
    }

    /**
     * <p>
     * Sets the category ids as a list of lists of category ids.
     *
     * @param categoryIds Categories.
     * @return the object for method chaining.
     */
    public NodeDTO setCategoryIds(List<List<String>> categoryIds) {
        // Keeps the caller's list itself, so later changes to that list show up in this node.
        this.categoryIds = categoryIds;
        return this;
    }

    /**
     * <p>
     * Sets a single category id.
     *
     * @param categoryId the category id.
     * @return the object for method chaining.
     */
    public NodeDTO setCategoryId(String categoryId) {
        // Replaces any earlier ids with a fresh nested list holding only this id:
        // setCategoryId("c") leaves categoryIds as [["c"]].
        categoryIds = new ArrayList<>();
        categoryIds.add(new ArrayList<>());
        categoryIds.get(0).add(categoryId);
        return this;
    }

    /**
     * <p>
     * Sets the category ids to exclude.
     *
     * @param excludeCategoryIds the excluded categories.
     * @return the object for method chaining.
     */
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

    public NodeDTO setObjectCount(long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    public NodeDTO setObjectCountAccuracy(String objectCountAccuracy) {
        this.objectCountAccuracy = objectCountAccuracy;
        return this;
    }

    public NodeDTO setObjects(List<SemspectObjectDTO> objects) {
        // Replaces the default empty list; equals and hashCode copy it into a HashSet, so pass a
        // non-null list.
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

    public NodeDTO addExpansion(NodeExpansionDTO dto) {
        // Appends to whatever list expansions holds now; after setExpansions that is the caller's
        // list, which must then accept add.
        this.expansions.add(dto);
        return this;
    }

    /* Getters: */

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
        // Replaces the default empty list; keep it non-null for equals and hashCode.
        this.predecessorIds = predecessorIds;
        return this;
    }

    public List<String> getObjectIds() {
        return objectIds;
    }

    @Override
    protected NodeDTO self() {
        // Hands Element this object typed as NodeDTO.
        return this;
    }
}
