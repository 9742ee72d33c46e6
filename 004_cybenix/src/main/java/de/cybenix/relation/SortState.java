/*
 * Which half of its packed pairs a PackedPairList is ordered by.
 */
package de.cybenix.relation;

public enum SortState {
    LEFT_VALUE,
    RIGHT_VALUE,
    NOT_SORTED
}
