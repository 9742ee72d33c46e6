/*
 * Plain SemspectError that carries only a message.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class GeneralError extends SemspectError {
    public GeneralError(String message) {
        super(message);
    }
}
