/*
 * Narrows DuplicateElementException to two Concept arguments and inherits its message unchanged.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Concept;

public class DuplicateElementConflictException extends DuplicateElementException {

	public DuplicateElementConflictException(Concept existingConcept, Concept conflictingConcept) {
		super(existingConcept, conflictingConcept);
	}
}
