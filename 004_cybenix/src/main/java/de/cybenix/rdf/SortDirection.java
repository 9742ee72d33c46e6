/*
 * Sort order choice, ascending or descending, with no attached behavior.
 */
package de.cybenix.rdf;

public enum SortDirection {
    ASCENDING,
    DESCENDING;
}
