/*
 * Unchecked and without a code; the value size gives "Unknown order by value size".
 */
package de.cybenix.semspect.server.core.exception;

public class UnknownOrderByException extends RuntimeException {
    public UnknownOrderByException(String value) {
        super(String.format("Unknown order by value %s", value));
    }
}
