/*
 * Plain RuntimeException, so it has no ErrorCode or HTTP status; both elements enter the message
 * through toString.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Keyed;

public class DuplicateElementException extends RuntimeException {

	public DuplicateElementException(Keyed existingElement, Keyed conflictingElement) {
		super("DatabaseElement already defined. "
			+ "Already defined element:" + existingElement
			+ ". Conflicting element: " + conflictingElement);
	}
}
