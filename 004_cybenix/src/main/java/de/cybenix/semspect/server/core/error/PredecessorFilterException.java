/*
 * Tree-state error with a fixed message forbidding predecessor restriction combined with a
 * predecessor-count filter on the same group.
 */
package de.cybenix.semspect.server.core.error;

public class PredecessorFilterException extends TreeStateException {


	public PredecessorFilterException() {
		super("Restricting the predecessors and applying a filter on the predecessor count of the same group is not allowed");
	}
}
