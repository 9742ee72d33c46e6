/*
 * Unchecked ServerError that carries only a message, with no code or fields.
 */
package de.cybenix.semspect.server.core.error;

public class ConfigurationError extends ServerError {


	public ConfigurationError(String msg) {
		super(msg);
	}
}
