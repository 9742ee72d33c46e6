/*
 * Thrown by TreeNode2.setParent when the node already has a parent.
 */
package de.cybenix.utils.tree;

public class AlreadyAttachedException extends RuntimeException {
	AlreadyAttachedException() {}
}
