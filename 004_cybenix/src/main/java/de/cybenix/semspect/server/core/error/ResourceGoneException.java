/*
 * Gone error fixed to RESOURCE_GONE, with a message supplied by the caller.
 */
package de.cybenix.semspect.server.core.error;

public class ResourceGoneException extends GoneBaseException {

	public ResourceGoneException(String s) {
		super(ErrorCode.RESOURCE_GONE, s);
	}
}
