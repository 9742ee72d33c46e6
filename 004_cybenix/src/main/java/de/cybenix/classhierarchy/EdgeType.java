/*
 * Kinds of edge the cycle search records for each step of its current path.
 */
package de.cybenix.classhierarchy;

enum EdgeType {
    SUB_PROPERTY_OF, INVERSE_OF
}
