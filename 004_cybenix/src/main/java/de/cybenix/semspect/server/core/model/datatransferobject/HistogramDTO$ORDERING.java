/*
 * Two orderings for histogram items, usable as a transfer object themselves.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public enum HistogramDTO$ORDERING implements DataTransferObject {
    LEXICOGRAPHIC,COUNT;

}
