/*
 * Two plain constants, CENTER and CENTER_WITH_PREDECESSORS, with no fields or behavior.
 */
package de.cybenix.semspect.store.exploration.traversal;

public enum CenterMode {
	CENTER,
	CENTER_WITH_PREDECESSORS
}
