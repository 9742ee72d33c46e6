/*
 * Unchecked error with no error code, whose message embeds the toString of the existing element
 * and of the conflicting one.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.DatabaseElement;

public class ElementAlreadyDefinedException extends RuntimeException {

	public ElementAlreadyDefinedException(DatabaseElement alreadyDefinedElement, DatabaseElement conflictingElement) {
		super("DatabaseElement already defined. Already defined element:" + alreadyDefinedElement + ". Conflicting element: " + conflictingElement);
	}
}
