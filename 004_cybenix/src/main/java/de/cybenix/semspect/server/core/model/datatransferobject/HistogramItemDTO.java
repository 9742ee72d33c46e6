/*
 * Describes one histogram bar as a mutable bean whose setters all return this for chaining.
 * Through subItems an item can carry a whole tree of child bars. Equality and hash recurse through
 * that tree, so two items match only if all their descendants match, in the same order.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * One bar of a histogram: a category (by id) with its label, description, image, count and
 * position in the lexicographic order. Items of a hierarchy hold their sub-items.
 */
public class HistogramItemDTO implements DataTransferObject {

    private String id;
    private String label;
    private String description;
    private String imageUrl;
    /**
     * A primitive int, so an item whose order was never set reports 0, the same as an item placed
     * first.
     */
    private int lexicographicOrder;
    /**
     * A boxed Long, so null (count not set) can be told apart from a count of zero.
     */
    private Long objectCount;
    /**
     * Starts as an empty mutable list, so getSubItems on a fresh item returns a list that can be
     * added to, not null; setSubItems replaces the list and accepts null.
     */
    private List<HistogramItemDTO> subItems = new ArrayList<>();

    public String getId() {
        return id;
    }

    public HistogramItemDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public HistogramItemDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public HistogramItemDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public HistogramItemDTO setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getLexicographicOrder() {
        return lexicographicOrder;
    }

    public HistogramItemDTO setLexicographicOrder(int lexicographicOrder) {
        this.lexicographicOrder = lexicographicOrder;
        return this;
    }

    public Long getObjectCount() {
        return objectCount;
    }

    public HistogramItemDTO setObjectCount(Long objectCount) {
        this.objectCount = objectCount;
        return this;
    }

    /**
     * Returns the held list itself, so adding to it changes this item and also changes its
     * equality and hash.
     */
    public List<HistogramItemDTO> getSubItems() {
        return subItems;
    }

    /**
     * Keeps the caller's list reference instead of a copy, so any later change the caller makes to
     * that list shows up here.
     */
    public HistogramItemDTO setSubItems(List<HistogramItemDTO> subItems) {
        this.subItems = subItems;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistogramItemDTO dto = (HistogramItemDTO) o;
        // List.equals compares the sub-items element by element, recursing through the tree; the
        // same children in a different order make the items unequal.
        return lexicographicOrder == dto.lexicographicOrder
                && Objects.equals(id, dto.id)
                && Objects.equals(label, dto.label)
                && Objects.equals(description, dto.description)
                && Objects.equals(imageUrl, dto.imageUrl)
                && Objects.equals(objectCount, dto.objectCount)
                && Objects.equals(subItems, dto.subItems);
    }

    @Override
    public int hashCode() {
        // Hashes the full sub-item tree too, so a deep hierarchy makes this call cost as much as
        // walking the whole tree.
        return Objects.hash(id, label, description, imageUrl, lexicographicOrder, objectCount, subItems);
    }

    @Override
    public String toString() {
        // Leaves out description and imageUrl but prints the sub-items recursively through their
        // own toString.
        return new StringJoiner(", ", HistogramItemDTO.class.getSimpleName() + "[", "]")
                .add("id='" + id + "'")
                .add("label='" + label + "'")
                .add("lexicographicOrder=" + lexicographicOrder)
                .add("objectCount=" + objectCount)
                .add("subItems=" + subItems)
                .toString();
    }
}
