/*
 * Histogram payload made of a label, a description, a list of items and the ordering to apply by
 * default. A new instance starts with COUNT ordering, an empty item list, an empty description and
 * a null label. Setters return this for chaining and replace values without copying them.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class HistogramDTO implements DataTransferObject {

    /**
     * COUNT unless setDefaultOrdering is called; the only other constant is LEXICOGRAPHIC.
     */
    private HistogramDTO$ORDERING defaultOrdering = HistogramDTO$ORDERING.COUNT;
    private List<HistogramItemDTO> items = new ArrayList<>();
    private String label;
    /**
     * An empty string rather than null, so a fresh histogram prints description=''.
     */
    private String description = "";

    public HistogramDTO setDefaultOrdering(HistogramDTO$ORDERING defaultOrdering) {
        this.defaultOrdering = defaultOrdering;
        return this;
    }

    public HistogramDTO setItems(List<HistogramItemDTO> items) {
        this.items = items;
        return this;
    }

    public HistogramDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    public HistogramDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public HistogramDTO$ORDERING getDefaultOrdering() {
        return defaultOrdering;
    }

    public List<HistogramItemDTO> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistogramDTO dto = (HistogramDTO) o;

        if (defaultOrdering != dto.defaultOrdering) return false;
        // items is dereferenced directly, so this side needs a non-null list; the lists are
        // compared in order, element by element.
        if (!items.equals(dto.items)) return false;
        if (!Objects.equals(label, dto.label)) return false;
        return Objects.equals(description, dto.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(defaultOrdering, items, label, description);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HistogramDTO.class.getSimpleName() + "[", "]")
                .add("defaultOrdering=" + defaultOrdering)
                .add("items=" + items)
                .add("label='" + label + "'")
                .add("description='" + description + "'")
                .toString();
    }
}
