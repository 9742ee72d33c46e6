/*
 * ServerError with a fixed message rejecting more than one id.
 */
package de.cybenix.semspect.server.core.error;

public class MultipleIdsNotSupportedError extends ServerError {


	public MultipleIdsNotSupportedError() {
		super("Multiple Ids not supported");
	}
}
