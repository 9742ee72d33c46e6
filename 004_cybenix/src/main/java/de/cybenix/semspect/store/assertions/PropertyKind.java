/*
 * Two property kinds whose toString returns a hyphenated label, which the exporter puts into pair
 * IRIs and pair labels.
 */
package de.cybenix.semspect.store.assertions;

public enum PropertyKind {
    OBJECT_PROPERTY("object-property"),
    DATA_PROPERTY("data-property");

    private final String label;

    private PropertyKind(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
