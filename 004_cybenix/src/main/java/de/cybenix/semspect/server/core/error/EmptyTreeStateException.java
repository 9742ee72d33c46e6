/*
 * Bad-request exception with a fixed message rejecting an empty tree state.
 */
package de.cybenix.semspect.server.core.error;

public class EmptyTreeStateException extends BadRequestException {

    public EmptyTreeStateException() {
        super("Empty TreeState not allowed");
    }
}
