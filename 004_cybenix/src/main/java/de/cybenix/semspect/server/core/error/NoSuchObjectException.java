/*
 * Unchecked parent whose message prefixes the element with No such element.
 */
package de.cybenix.semspect.server.core.error;

public class NoSuchObjectException extends RuntimeException {

	public NoSuchObjectException(Object element) {
		super("No such element: " + element);
	}
}
