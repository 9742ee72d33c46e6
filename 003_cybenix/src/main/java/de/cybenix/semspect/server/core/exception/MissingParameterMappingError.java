/*
 * Error naming a parameter type that has no mapping; the type string is appended as given.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class MissingParameterMappingError extends SemspectError {
    public MissingParameterMappingError(String parameterType) {
        super("Missing parameter mapping for parameterType " + parameterType);
    }
}
