/*
 * Edge directions: code here branches on OUT, treats IN and BIDIRECTIONAL alike, and flags
 * BIDIRECTIONAL.
 */
package de.cybenix.semspect.store.exploration.traversal;

public enum Direction {
	OUT, IN, BIDIRECTIONAL
}
