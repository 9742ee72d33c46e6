/*
 * Thrown by DefaultTreeNode.addChild when attaching would make a node its own ancestor.
 */
package de.cybenix.utils.tree;

public class CycleException extends RuntimeException {
	CycleException() {}
}
