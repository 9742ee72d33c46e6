/*
 * Lists five ways a class query can pick nodes relative to a given node.
 */
package de.cybenix.classhierarchy;

public enum ClassHierarchyMode {
	ONLY_GIVEN_NODE,
	GIVEN_AND_DESCENDANT_NODES,
	GIVEN_AND_ANCESTOR_NODES,
	ONLY_ANCESTOR_NODES,
	ONLY_DESCENDANT_NODES
}
