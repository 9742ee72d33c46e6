/*
 * Lists three inverse choices for a query: inverse, non-inverse, or both.
 */
package de.cybenix.classhierarchy;

public enum InverseMode {
	INVERSE,
	NON_INVERSE,
	INVERSE_AND_NON_INVERSE
}
