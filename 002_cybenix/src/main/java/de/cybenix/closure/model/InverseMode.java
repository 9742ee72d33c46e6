/*
 * Selects inverse, non-inverse or both, and is held as inverseFilter by NodeQuery and
 * PredicateQuery.
 */
package de.cybenix.closure.model;

public enum InverseMode {
    INVERSE,
    NON_INVERSE,
    INVERSE_AND_NON_INVERSE;
}
