/*
 * Two kinds of category: a plain category and a user-defined one.
 */
package de.cybenix.rdf;

public enum CategoryKind {
    CATEGORY, USER_DEFINED_CATEGORY

}
