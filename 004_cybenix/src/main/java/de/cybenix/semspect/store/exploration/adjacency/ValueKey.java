/*
 * Identifies a value by its IRI and by the property kind taken from source.getType() at
 * construction, and sorts such keys by their label.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.rdf.PropertyDirection;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ValueKey implements Comparable {

    private final String sortLabel;
    private final String iri;
    private final PropertyNode source;
    private final PropertyDirection kind;

    public ValueKey(String label, String iri, PropertyNode source) {
        this.sortLabel = label;
        this.iri = iri;
        this.kind = source.getType();
        this.source = source;
    }

    public String getIri() {
        return iri;
    }

    public PropertyDirection getKind() {
        return kind;
    }


    /**
     * Equality and hash ignore sortLabel and source, so two keys with the same IRI and kind are
     * equal even when their labels differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ValueKey valueKey = (ValueKey) o;
        return Objects.equals(iri, valueKey.iri) && kind == valueKey.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(iri, kind);
    }

    public int compareBySortLabel(@NotNull ValueKey o) {
        return this.sortLabel.compareTo(o.sortLabel);
    }

    public String getSortLabel() {
        return sortLabel;
    }

    /**
     * Orders by label alone, so keys with equal labels compare as 0 even when their IRIs differ;
     * an argument that is not a ValueKey throws ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return compareBySortLabel((ValueKey) o);
    }
}
