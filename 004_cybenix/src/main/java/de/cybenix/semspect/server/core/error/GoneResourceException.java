/*
 * Gone error fixed to RESOURCE_GONE, with a message supplied by the caller.
 */
package de.cybenix.semspect.server.core.error;

public class GoneResourceException extends GoneBaseException {


	public GoneResourceException(String msg) {
		super(ErrorCode.RESOURCE_GONE, msg);
	}
}
