/*
 * Missing-group exception whose message reads No such element followed by the group.
 */
package de.cybenix.semspect.server.core.error;

public class MissingGroupException extends NoSuchObjectException {

	public MissingGroupException(Object element) {
		super(element);
	}
}
