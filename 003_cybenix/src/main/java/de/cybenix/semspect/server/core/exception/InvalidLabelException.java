package de.cybenix.semspect.server.core.exception;

/**
 * A label is written with a value or scope that its kind does not take (labels resolved from
 * messages or from a formatter store nothing).
 */
public class InvalidLabelException extends RuntimeException {

    public InvalidLabelException() {
        super("This label takes no value and no scope");
    }
}
