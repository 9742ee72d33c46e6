/*
 * Reports configuration failures as CONFIGURATION_ERROR (HTTP 500), built from either a reason
 * text or a wrapped cause.
 */
package de.cybenix.semspect.server.core.error;

public class ConfigurationException extends SemspectException {

	public ConfigurationException(String reason) {
		super(ErrorCode.CONFIGURATION_ERROR, reason);
	}

	public ConfigurationException(Throwable cause) {
		super(ErrorCode.CONFIGURATION_ERROR, cause);
	}
}
