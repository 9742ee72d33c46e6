/*
 * Appends the given serialized string to a fixed prefix; a null string appears as "null".
 */
package de.cybenix.semspect.server.core.exception;

public class EmptySerializedStringException extends EmptyDataException {
    public EmptySerializedStringException(String serialized) {
        super("Empty serialized string : " + serialized);
    }
}
