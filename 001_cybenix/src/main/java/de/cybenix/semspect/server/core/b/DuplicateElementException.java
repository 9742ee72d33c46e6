/*
 * Narrows ElementAlreadyDefinedException to categories; the parent builds the message from both
 * elements' string forms.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.Category;

public class DuplicateElementException extends ElementAlreadyDefinedException {
	public DuplicateElementException(Category alreadyDefinedElement, Category conflictingElement) {
		super(alreadyDefinedElement, conflictingElement);
	}
}
