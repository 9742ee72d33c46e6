/*
 * Ties every configuration failure, given as a message or as a cause, to the CONFIGURATION_ERROR
 * code.
 */
package de.cybenix.semspect.server.core.b;

public class ConfigurationException extends QueryFailedException {

	public ConfigurationException(String message) {
		super(ErrorCode.CONFIGURATION_ERROR, message);
	}

	public ConfigurationException(Throwable t) {
		super(ErrorCode.CONFIGURATION_ERROR, t);
	}
}
