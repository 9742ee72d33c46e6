/*
 * ServerError whose message names the parameter type lacking a mapping.
 */
package de.cybenix.semspect.server.core.error;

public class MissingParameterMappingError extends ServerError {


	public MissingParameterMappingError(String parameterType) {
		super("Missing parameter mapping for parameterType " + parameterType);
	}
}
