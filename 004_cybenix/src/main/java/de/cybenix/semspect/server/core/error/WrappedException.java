/*
 * Bad-request exception that wraps an arbitrary cause.
 */
package de.cybenix.semspect.server.core.error;

public class WrappedException extends BadRequestException {

    public WrappedException(Throwable e) {
        super(e);
    }
}
