/*
 * Error that takes no arguments; its fixed text is the only thing it carries.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class MultipleIdsNotSupportedError extends SemspectError {
    public MultipleIdsNotSupportedError() {
        super("Multiple Ids not supported");
    }
}
