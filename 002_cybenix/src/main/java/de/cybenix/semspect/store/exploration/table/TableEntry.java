/*
 * One table row: a resource id and IRI plus a map from predicate IRI to that resource's value
 * list. Equality and hashing use only the id. renderAsciiTable prints a list of rows as a text
 * grid whose columns follow a given order of predicate IRIs.
 */
package de.cybenix.semspect.store.exploration.table;

import de.vandermeer.asciitable.AsciiTable;
import de.vandermeer.skb.interfaces.transformers.textformat.TextAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TableEntry {

    /**
     * Held by reference and not copied, so callers such as CachedTableBuilder.createEntryWithCount
     * add keys to it after construction.
     */
    private final Map<String, List<Comparable<?>>> propertyToObjectListMap;
    private String resourceIRI;
    private long resourceId;

    public TableEntry(long resourceId, String resourceIRI, Map<String, List<Comparable<?>>> propertyToObjectListMap) {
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
     * Changing the id changes equals and hashCode, so an entry must not be changed while it sits
     * in a hash-based collection.
     */
    public void setResource(long resourceId, String resourceIRI) {
        this.resourceId = resourceId;
        this.resourceIRI = resourceIRI;
    }

    public Map<String, List<Comparable<?>>> getPropertyToObjectListMap() {
        return propertyToObjectListMap;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof TableEntry) {
            return resourceId == ((TableEntry) o).resourceId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Narrows the id to int. Ids that differ by a multiple of 2^32 share a hash code but
        // remain unequal.
        return (int) resourceId;
    }

    @Override
    public String toString() {
        return "TableEntry{" +
                "resourceIRI=" + resourceIRI +
                ", propertyToObjectListMap=" + propertyToObjectListMap +
                '}';
    }

    /**
     * An empty row list gives an empty string. Otherwise the output is a header of predicate IRIs
     * followed by one ruled row per entry, left-aligned and rendered at lineWidth, or at 100 when
     * lineWidth is zero or negative.
     */
    public static String renderAsciiTable(Collection<String> predicateIris, List<TableEntry> entries, int lineWidth) {

        if (entries.size() == 0) {
            return "";
        }

        AsciiTable resultTable = new AsciiTable();
        resultTable.addRule();
        resultTable.addRow(predicateIris);
        resultTable.addRule();

        for (TableEntry tableEntry : entries) {
            List<List<Comparable<?>>> resultRow = new ArrayList<>();

            // Columns follow the iteration order of predicateIris, the same order used for the
            // header.
            for (String predicateIri : predicateIris) {
                List<Comparable<?>> values = tableEntry.getPropertyToObjectListMap().get(predicateIri); // prop IRI

                if (values == null) {
                    // A missing predicate becomes a single empty string, so every row has the same
                    // number of cells as the header.
                    values = Collections.singletonList(""); // no value
                }
                resultRow.add(values);
            }
            resultTable.addRow(resultRow);
            resultTable.addRule();
        }
        resultTable.setTextAlignment(TextAlignment.LEFT);

        if (lineWidth <= 0) {
            lineWidth = 100;
        }
        return resultTable.render(lineWidth);
    }
}
