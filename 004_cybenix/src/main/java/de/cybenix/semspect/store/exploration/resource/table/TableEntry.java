/*
 * Represents one table row: a resource id, its IRI and a map from predicate IRI to value list.
 * Equality and hash code use only the id, so two entries for the same id are equal whatever their
 * values. renderTable lays rows out as an AsciiTable with one column per header.
 */
package de.cybenix.semspect.store.exploration.resource.table;

import de.vandermeer.asciitable.AsciiTable;
import de.vandermeer.skb.interfaces.transformers.textformat.TextAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TableEntry {

    private final Map<String, List<Comparable<?>>> propertyToObjectListMap;
    private String resourceIRI;
    private long resourceId;

    public TableEntry(long resourceId, String resourceIRI,
                      Map<String, List<Comparable<?>>> propertyToObjectListMap) {
        this.propertyToObjectListMap = propertyToObjectListMap;
        this.resourceId = resourceId;
        this.resourceIRI = resourceIRI;
    }

    public String getResourceIRI() {
        return resourceIRI;
    }

    public long getResourceId() {
        return resourceId;
    }

    /**
     * Changing the id changes equals and hashCode, so an entry held in a hash-based collection
     * must be removed before this call.
     */
    public void update(long resourceId, String resourceIRI) {
        this.resourceId = resourceId;
        this.resourceIRI = resourceIRI;
    }

    /**
     * Returns the live map; ExplorationSession adds the predecessor count to it directly.
     */
    public Map<String, List<Comparable<?>>> getPropertyToObjectListMap() {
        return propertyToObjectListMap;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof TableEntry) {
            return resourceId == ((TableEntry) o).resourceId;
        }
        return false;
    }

    @Override public int hashCode() {
        // The id is truncated to an int, so ids that differ only above 32 bits share a hash, while
        // equals still compares the full id.
        return ((int) resourceId);
    }

    @Override public String toString() {
        return "TableEntry{"
                + "resourceIRI=" + resourceIRI
                + ", propertyToObjectListMap=" + propertyToObjectListMap
                + '}';
    }

    public static String renderTable(Collection<String> predicateHeaders, List<TableEntry> rows,
                              int lineWidth) {

        // No rows gives an empty string, even when headers are given.
        if (rows.size() == 0) {
            return "";
        }

        var table = new AsciiTable();
        table.addRule();
        table.addRow(predicateHeaders);
        table.addRule();

        for (var row : rows) {
            var properties = new ArrayList<>();

            for (var name : predicateHeaders) {
                var object = row.getPropertyToObjectListMap().get(name);
                // Cells follow the header order, and a predicate missing from the row gets a
                // single empty-string cell.
                if (object == null) {
                    object = Collections.singletonList("");
                }
                properties.add(object);
            }
            table.addRow(properties);
            table.addRule();
        }
        table.setTextAlignment(TextAlignment.LEFT);
        // A width of zero or less falls back to 100 columns.
        if (lineWidth <= 0) {
            return table.render(100);
        } else {
            return table.render(lineWidth);
        }
    }
}
